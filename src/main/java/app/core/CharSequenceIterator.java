package app.core;

import java.text.CharacterIterator;

public final class CharSequenceIterator implements CharacterIterator {
   public final CharSequence text;
   public int index;
   public final int endIndex;

   public CharSequenceIterator(int endIndex, CharSequence charSequence) {
      this.text = charSequence;
      this.endIndex = endIndex;
      this.index = 0;
   }

   public final Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException ex) {
         throw new InternalError();
      }
   }

   public final char current() {
      char result;
      if (this.index == this.endIndex) {
         result = '\uffff';
      } else {
         result = this.text.charAt(this.index);
      }

      return result;
   }

   public final char first() {
      this.index = 0;
      return this.current();
   }

   public final int getBeginIndex() {
      return 0;
   }

   public final int getEndIndex() {
      return this.endIndex;
   }

   public final int getIndex() {
      return this.index;
   }

   public final char last() {
      char result;
      if (this.endIndex == 0) {
         this.index = this.endIndex;
         result = '\uffff';
      } else {
         int end = this.endIndex;
         this.index = end - 1;
         result = this.text.charAt(this.index);
      }

      return result;
   }

   public final char next() {
      ++this.index;
      char result;
      if (this.index >= this.endIndex) {
         this.index = this.endIndex;
         result = '\uffff';
      } else {
         result = this.text.charAt(this.index);
      }

      return result;
   }

   public final char previous() {
      char result;
      if (this.index <= 0) {
         result = '\uffff';
      } else {
         --this.index;
         result = this.text.charAt(this.index);
      }

      return result;
   }

   public final char setIndex(int position) {
      if (position <= this.endIndex && position >= 0) {
         this.index = position;
         return this.current();
      } else {
         AppLog.argumentError("invalid position");
         return '\u0000';
      }
   }
}
