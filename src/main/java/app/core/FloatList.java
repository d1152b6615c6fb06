/*
 * Growable float buffer where only the first size entries of values are in use; toArray returns a
 * copy trimmed to size.
 */
package app.core;

import java.util.Arrays;

public final class FloatList extends ArrayBuffer {
   public float[] values;
   public int size;

   @Override
   public final Object toArray() {
      return Arrays.copyOf(this.values, this.size);
   }

   @Override
   public final void ensureCapacity(int minCapacity) {
      float[] array = this.values;
      if (array.length < minCapacity) {
         // Capacity grows to twice the current length, or to minCapacity if that is larger: length
         // 4 needing 5 gives 8.
         int requiredCapacity = array.length * 2;
         if (minCapacity >= requiredCapacity) {
            requiredCapacity = minCapacity;
         }

         this.values = Arrays.copyOf(array, requiredCapacity);
      }
   }

   @Override
   public final int size() {
      return this.size;
   }
}
