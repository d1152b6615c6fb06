/*
 * Keeps one untyped field, target, and adapts it to many callback and listener interfaces. Each
 * method casts target to the one type it needs, so the constructor or caller decides which methods
 * may be used, and calling a method on an instance that holds another type throws a
 * ClassCastException. The largest group treats target as an SQLiteDatabase that caches a remote
 * file tree. createTables builds the Meta, Roots, SharedDrives and RemoteEntries tables, and
 * upsertRoot and findRootId keep root ids keyed by lowered path. upsertEntry, findEntry,
 * listEntries, deleteEntryTree, deleteEntryById and markChildrenInvalid keep RemoteEntries rows
 * keyed by lowered parent path and name, and the entry queries decode rows through readEntry. The
 * remaining methods pass menu, hover, inset, activity-result, billing, web-message, emoji, color
 * and floating-button sizing events on to the object held in target.
 */
package app.core;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.node.CompositionLocalConsumerModifierNodeKt;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.WebMessagePortImpl;
import androidx.webkit.internal.WebViewFeatureInternal;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public class RemoteEntryStore implements WebMessageListenerBoundaryInterface, MenuPresenter.Callback, MenuItemHoverListener, OnFailureListener,
      OnApplyWindowInsetsListener, ColorSource, FilterGate, ResultCallback, ButtonSize, BillingClientStateListener {
   // Column order read back by readEntry
   public static final String[] ENTRY_COLUMNS = new String[]{"id", "name", "parentPath", "type", "ownedByMe", "serverModified", "size", "contentHash", "mimeType"};
   /**
    * Holds the single delegate object; its runtime type is set by the constructor used, or by the
    * kind code, and each method casts it to the type it expects.
    */
   public Object target;
   // The input method's content (InputContentWrapper) that TaskDispatcher.commitImageContent commits
   public Object contentInfo;

   /**
    * Chooses target by kind code: 9 gives an AtomicInteger starting at 0, 14 an ExpiringCache on
    * SystemTicker.INSTANCE, 17 an empty LinkedHashMap (the map putAll writes into), and 20 a
    * ConcurrentHashMap with initial capacity 16. Any other code builds a node provider around this
    * instance, using NodeProviderApi26 on API level 26 or newer. For example kind 17 followed by
    * putAll works, while kind 9 followed by putAll throws ClassCastException.
    */
   public RemoteEntryStore(int kind) {
      switch (kind) {
         case 9:
            target = new AtomicInteger(0);
            return;
         case 14:
            {
               SystemTicker ticker = SystemTicker.INSTANCE;
               ExpiringCache cache = new ExpiringCache(ticker);
               target = cache;
               return;
            }
         case 17:
            target = new LinkedHashMap<>();
            return;
         case 20:
            target = new ConcurrentHashMap<>(16);
            return;
         default:
            if (Build.VERSION.SDK_INT >= 26) {
               target = new NodeProviderApi26(this);
            } else {
               target = new NodeProviderBase(this);
            }
            return;
      }
   }

   /**
    * Used by registerLayoutInfoListener, which loads java.util.function.Consumer through this
    * loader and creates its proxy in it.
    */
   public RemoteEntryStore(ClassLoader classLoader) {
      this.target = classLoader;
   }

   /**
    * The caller must pass the type required by the methods it will call, for example an
    * SQLiteDatabase for the entry and root methods.
    */
   public RemoteEntryStore(Object target) {
      this.target = target;
   }

   /**
    * Leaves target null, so any method that dereferences target throws NullPointerException until
    * the public field is set.
    */
   public RemoteEntryStore() {
   }

   /**
    * The cursor must already be positioned on a row. type 1 marks a folder and any other value a
    * file, ownedByMe is true for any nonzero int, serverModified becomes modifiedTime, and rev is
    * set to null because no column holds it. For example a row with type 0 and ownedByMe 2 gives a
    * file owned by me.
    */
   public static RemoteEntry readEntry(Cursor cursor) {
      String id = cursor.getString(0);
      String name = cursor.getString(1);
      String parentPath = cursor.getString(2);
      int type = cursor.getInt(3);
      boolean ownedByMe = cursor.getInt(4) != 0;
      long serverModified = cursor.getLong(5);
      long size = cursor.getLong(6);
      String contentHash = cursor.getString(7);
      String mimeType = cursor.getString(8);
      boolean isFolder = type == 1;
      RemoteEntry result = new RemoteEntry();
      result.id = id;
      result.name = name;
      result.parentPath = parentPath;
      result.size = size;
      result.ownedByMe = ownedByMe;
      result.isFolder = isFolder;
      result.modifiedTime = serverModified;
      result.contentHash = contentHash;
      result.rev = null;
      result.mimeType = mimeType;
      return result;
   }

   /**
    * Returns normally only for an empty list; if any element remains, it throws what
    * Errors.unexpectedElement builds from the iterator positioned at that element.
    */
   public static void checkEmpty(List list) {
      Iterator iterator = list.iterator();
      if (iterator.hasNext()) {
         throw Errors.unexpectedElement(iterator);
      }
   }

   /**
    * target must be a DismissTarget. The view is hidden only when it has a parent, but dismiss(0)
    * runs either way.
    */
   public void hideAndDismiss(View view) {
      if (view.getParent() != null) {
         view.setVisibility(View.GONE);
      }

      ((DismissTarget) this.target).dismiss(0);
   }

   /**
    * Handles no virtual-view actions: the result is false for any id and action.
    */
   public boolean performAction(int virtualViewId, int action, Bundle arguments) {
      return false;
   }

   @Override
   public void onItemHoverEnter(MenuBuilder menu, MenuItem item) {
      // Finds the position of the hovered menu in showingMenus and posts a SubmenuOpener 200 ms
      // later, handing it the menu shown after the hovered one, or null when the hovered menu is
      // the last. For example, with three menus showing, hovering the one at index 2 passes null.
      CascadingPopup popup = (CascadingPopup) this.target;
      Handler handler = popup.hoverHandler;
      ShownMenu noMenu = null;
      // A null token removes every callback and message in the handler, not only this menu's, so
      // only the latest hover stays scheduled.
      handler.removeCallbacksAndMessages(null);
      ArrayList showingMenus = popup.showingMenus;
      int size = showingMenus.size();
      int index = 0;
      while (true) {
         if (index >= size) {
            index = -1;
            break;
         }

         if (menu == ((ShownMenu) showingMenus.get(index)).menu) {
            break;
         }

         index++;
      }

      // -1 means the hovered menu is not in showingMenus; nothing is scheduled for it.
      if (index == -1) {
         return;
      }

      index++;
      ShownMenu next = index < showingMenus.size() ? (ShownMenu) showingMenus.get(index) : noMenu;
      // Posting with menu as the token lets onItemHoverExit cancel just this menu's pending
      // opener.
      handler.postAtTime(new SubmenuOpener(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L);
   }

   @Override
   public long color() {
      // Resolves the color in three steps. It uses the node's own tint if that is specified, else
      // a TintOverride from the composition local if one exists and is specified, else the
      // ContentColorLocal value. For example, an unspecified tint with no override falls through
      // to the content color.
      TintedNode node = (TintedNode) this.target;
      long color = node.tint.color();
      // 16 is the packed value of an unspecified color
      if (color != 16L) {
         return color;
      }

      TintOverride override = (TintOverride) CompositionLocalConsumerModifierNodeKt.currentValueOf(node, TintOverrideLocal.KEY);
      if (override != null) {
         long overrideColor = override.color;
         if (overrideColor != 16L) {
            return overrideColor;
         }
      }

      return ((ContentColorValue) CompositionLocalConsumerModifierNodeKt.currentValueOf(node, ContentColorLocal.KEY)).color;
   }

   @Override
   public int getHeight() {
      // Height and width both equal the collapsed size, which makes the collapsed button square.
      return ((ExtendedFloatingActionButton) this.target).getCollapsedSize();
   }

   @Override
   public int getWidth() {
      return ((ExtendedFloatingActionButton) this.target).getCollapsedSize();
   }

   @Override
   public int getPaddingStart() {
      // Centers the icon inside the collapsed size: a collapsed size of 56 and an icon of 24 give
      // (56 - 24) / 2 = 16. When the difference is odd, integer division drops the half pixel.
      ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) this.target;
      return (button.getCollapsedSize() - button.getIconSize()) / 2;
   }

   @Override
   public int getPaddingEnd() {
      // Same value as getPaddingStart, so the icon sits symmetrically.
      ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) this.target;
      return (button.getCollapsedSize() - button.getIconSize()) / 2;
   }

   @Override
   public ViewGroup.LayoutParams getLayoutParams() {
      // A square layout of the collapsed size in both dimensions, matching getWidth and getHeight.
      ExtendedFloatingActionButton button;
      return new ViewGroup.LayoutParams((button = (ExtendedFloatingActionButton) this.target).getCollapsedSize(),
            button.getCollapsedSize());
   }

   public State loadState() {
      // Load state 1 is treated as finished, so a fixed true state is returned at once. Otherwise
      // a mutable state starting at false is returned, and an EmojiLoadCallback holding that same
      // state is registered with EmojiCompat.
      EmojiCompat emojiSupport = EmojiCompat.get();
      if (emojiSupport.getLoadState() == 1) {
         return new FixedState(true);
      }

      MutableState state = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
      emojiSupport.registerInitCallback(new EmojiLoadCallback(state, this));
      return state;
   }

   @Override
   public void onItemHoverExit(MenuBuilder menu, MenuItem item) {
      ((CascadingPopup) this.target).hoverHandler.removeCallbacksAndMessages(menu);
   }

   /**
    * Adds no extra data; the request is ignored.
    */
   public void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfoCompat info, String extraDataKey, Bundle arguments) {
   }

   public String findRootId(String rootPath) {
      // Returns the id of the Roots row whose rootPathLower equals PathJoiner.lower(rootPath), or
      // null when no row matches. The unique index on rootPathLower allows at most one match. The
      // cursor is closed in finally, even on the early null return.
      String[] whereArgs = new String[]{PathJoiner.lower(rootPath)};
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      Cursor cursor = db.query("Roots", new String[]{"id"}, "rootPathLower = ?", whereArgs, null, null, null, null);

      try {
         if (!cursor.moveToFirst()) {
            return null;
         }

         return cursor.getString(0);
      } finally {
         cursor.close();
      }
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // Stores the insets on the app bar only when it fits system windows, otherwise stores null,
      // and acts only when that value changed. It then allows drawing only if a status bar
      // foreground exists and the top inset is positive, and requests a new layout. The incoming
      // insets are returned unchanged, so they are not consumed here.
      InsetsAppBarLayout appBarLayout = (InsetsAppBarLayout) this.target;
      WindowInsetsCompat newInsets;
      if (appBarLayout.getFitsSystemWindows()) {
         newInsets = insets;
      } else {
         newInsets = null;
      }

      if (!Objects.equals(appBarLayout.lastInsets, newInsets)) {
         appBarLayout.lastInsets = newInsets;
         appBarLayout.setWillNotDraw(!(appBarLayout.getStatusBarForeground() != null && appBarLayout.getTopInset() > 0));
         appBarLayout.requestLayout();
      }

      return insets;
   }

   @Override
   public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
      // Closing a submenu also closes its root menu with false. After that, the presenter's
      // callback, if one is set, is told of the close.
      if (menu instanceof SubMenuBuilder) {
         ((SubMenuBuilder) menu).getRootMenu().close(false);
      }

      MenuPresenter.Callback callback = ((ActionPresenter) this.target).callback;
      if (callback != null) {
         callback.onCloseMenu(menu, allMenusAreClosing);
      }
   }

   @Override
   public void onResult(Object result) {
      ActivityResult activityResult = (ActivityResult) result;
      FragmentResultHost fragmentManager = (FragmentResultHost) this.target;
      // pollLast removes the most recently launched request, so results are matched newest first.
      // An empty queue or an unknown fragment who-id only logs a warning and drops the result.
      PendingFragmentResult pending = (PendingFragmentResult) fragmentManager.launchedFragments.pollLast();
      if (pending == null) {
         Log.w("FragmentManager", "No Activities were started for result for " + this);
         return;
      }

      String fragmentWho = pending.fragmentWho;
      int requestCode = pending.requestCode;
      androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByWho(fragmentWho);
      if (fragment == null) {
         Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + fragmentWho);
         return;
      }

      // The fragment receives the request code stored at launch together with the result code and
      // the data intent.
      fragment.onActivityResult(requestCode, activityResult.getResultCode(), activityResult.getData());
   }

   @Override
   public boolean shouldProceed(EntryFilter filter, boolean enabled) {
      // The filter argument is not read; when disabled the answer is false without waiting.
      if (!enabled) {
         return false;
      }

      try {
         // Blocks on the PendingTask in target. If the wait is interrupted, the thread's interrupt
         // flag is set again so callers can still see it, and false is returned.
         return Waits.await((PendingTask) this.target);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         return false;
      }
   }

   @Override
   public boolean onOpenSubMenu(MenuBuilder menu) {
      // Returns false for the presenter's own top menu. Any other menu must be a SubMenuBuilder or
      // the cast fails. Its item id is recorded in openSubMenuId even when no callback is set, and
      // the result is the callback's answer, or false without a callback.
      ActionPresenter presenter = (ActionPresenter) this.target;
      if (menu != presenter.menu) {
         presenter.openSubMenuId = ((SubMenuBuilder) menu).getItem().getItemId();
         MenuPresenter.Callback callback = presenter.callback;
         if (callback != null) {
            return callback.onOpenSubMenu(menu);
         }
      }

      return false;
   }

   /**
    * Provides no node info for any virtual view.
    */
   public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
      return null;
   }

   public void createTables() {
      // Runs the schema statements on the database in target. RemoteEntries is keyed by
      // parentPathLower and nameLower, the pair that upsertEntry, findEntry and deleteEntryTree
      // match on.
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      db.execSQL("create table if not exists Meta (_id integer primary key autoincrement, startPageToken text, accountId text);");
      db.execSQL("create table if not exists Roots (_id integer primary key autoincrement, createdAt integer not null, updatedAt integer not null, id text not null, rootPathLower text not null);");
      // Makes rootPathLower unique, so upsertRoot's update-then-insert keeps one row per lowered
      // path.
      db.execSQL("create unique index IndexRootsPathLower on Roots(rootPathLower);");
      db.execSQL("create table if not exists SharedDrives (_id integer primary key autoincrement, driveId text not null, name text not null, nameLower text not null, startPageToken text);");
      db.execSQL("create table if not exists RemoteEntries (_id integer primary key autoincrement, updatedAt integer, rootPathLower text not null, id text not null, name text not null, nameLower text not null, parentPath text not null, parentPathLower text not null, type integer, validChildren integer default 0, ownedByMe integer, serverModified integer, clientModified integer, size integer, contentHash text default null, mimeType text default null);");
      db.execSQL("create index IndexRemoteEntriesId on RemoteEntries(id);");
      // Allows one row per lowered parent path and name; upsertEntry updates by this pair before
      // it falls back to an insert.
      db.execSQL("create unique index IndexRemoteEntriesParentName on RemoteEntries(parentPathLower, nameLower);");
      db.execSQL("create index IndexRemoteEntriesParentType on RemoteEntries(parentPathLower, type);");
      db.execSQL("create index IndexRemoteEntriesRootPath on RemoteEntries(rootPathLower);");
   }

   // Registers a java.util.function.Consumer proxy through reflection and returns what is needed to remove it again
   public ListenerRegistration registerLayoutInfoListener(Object component, KClass type, Activity activity, Function1 callback) {
      // Adds a Consumer proxy, backed by a ConsumerHandler holding type and callback, through the
      // component's addWindowLayoutInfoListener(Activity, Consumer). It then looks up
      // removeWindowLayoutInfoListener(Consumer) and returns that method with the component and
      // the proxy, so the same proxy can be removed later. Any failure, including a missing method
      // or a class-loading error, is rethrown unchecked through sneakyThrow.
      try {
         Object[] args = new Object[2];
         args[0] = activity;
         ConsumerHandler handler = new ConsumerHandler(type, callback);
         Class[] parameterTypes = new Class[2];
         parameterTypes[0] = Activity.class;
         Class[] proxyInterfaces = new Class[1];
         ClassLoader classLoader = (ClassLoader) this.target;
         proxyInterfaces[0] = classLoader.loadClass("java.util.function.Consumer");
         // The proxy is created in the same loader that resolved Consumer, so its interface
         // matches the parameter type used to look up the component's methods.
         Object consumer = Proxy.newProxyInstance(classLoader, proxyInterfaces, handler);
         Class componentClass = component.getClass();
         parameterTypes[1] = classLoader.loadClass("java.util.function.Consumer");
         args[1] = consumer;
         componentClass.getMethod("addWindowLayoutInfoListener", parameterTypes).invoke(component, args);
         Class removeOwner = component.getClass();
         Class consumerClass = classLoader.loadClass("java.util.function.Consumer");
         Method removeMethod = removeOwner.getMethod("removeWindowLayoutInfoListener", consumerClass);
         return new ListenerRegistration(removeMethod, component, consumer);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void onFailure(Exception e) {
      ((CompletableDeferred) (Deferred) this.target).completeExceptionally(e);
   }

   @Override
   public void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler reply) {
      // Turns a raw boundary message into a WebMessageCompat and passes it, with the origin, frame
      // flag and a reply proxy, to the WebMessageListener held in target.
      WebMessageBoundaryInterface messageBoundary = (WebMessageBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebMessageBoundaryInterface.class, message);
      InvocationHandler[] ports = messageBoundary.getPorts();
      WebMessagePortImpl[] portHolders = new WebMessagePortImpl[ports.length];
      for (int i = 0; i < ports.length; i++) {
         InvocationHandler port = ports[i];
         WebMessagePortImpl holder = new WebMessagePortImpl(port);
         portHolders[i] = holder;
      }

      WebMessageCompat data;
      // When array-buffer messages are supported, payload type 0 is read as a string and type 1 as
      // a byte array, and any other type leaves data null. Without that feature the message is
      // read as plain string data.
      if (WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER.isSupported()) {
         WebMessagePayloadBoundaryInterface payload = (WebMessagePayloadBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(
               WebMessagePayloadBoundaryInterface.class, messageBoundary.getMessagePayload());
         int type = payload.getType();
         if (type != 0) {
            if (type != 1) {
               data = null;
            } else {
               byte[] asArrayBuffer = payload.getAsArrayBuffer();
               data = new WebMessageCompat(asArrayBuffer);
            }
         } else {
            String asString = payload.getAsString();
            data = new WebMessageCompat(asString);
         }
      } else {
         String text = messageBoundary.getData();
         data = new WebMessageCompat(text);
      }

      // Null data means an unrecognized payload type, and the listener is not called.
      if (data != null) {
         IsomorphicObjectBoundaryInterface replyBoundary = (JsReplyProxyBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(
               JsReplyProxyBoundaryInterface.class, reply);
         // The reply handler becomes a JavaScriptReplyProxy through getOrCreatePeer with a
         // ReplyProxyFactory.
         JavaScriptReplyProxy replyProxy = (JavaScriptReplyProxy) replyBoundary.getOrCreatePeer(new ReplyProxyFactory(replyBoundary, 1));
         ((WebViewCompat.WebMessageListener) this.target).onPostMessage(view, data, sourceOrigin, isMainFrame, replyProxy);
      }
   }

   public RemoteEntry findEntry(String path) {
      // Splits path into parent directory and name with java.io.File and looks up the row by those
      // two values passed through PathJoiner.lower. For example "/Docs/a.txt" searches parent
      // "/Docs" and name "a.txt". Returns null when no row matches; a match is logged and then
      // returned after the cursor is closed.
      String parentPath;
      String name;
      // The root has no parent, so it is looked up as the row with an empty parent path and an
      // empty name.
      if ("/".equals(path)) {
         parentPath = "";
         name = "";
      } else {
         File file = new File(path);
         parentPath = file.getParent();
         name = file.getName();
      }

      SQLiteDatabase db = (SQLiteDatabase) this.target;
      String[] whereArgs = new String[]{PathJoiner.lower(parentPath), PathJoiner.lower(name)};
      Cursor cursor = db.query("RemoteEntries", ENTRY_COLUMNS, "parentPathLower = ? and nameLower = ?", whereArgs, null, null, null, null);
      RemoteEntry entry;

      try {
         if (!cursor.moveToFirst()) {
            return null;
         }

         Object[] args = new Object[6];
         entry = readEntry(cursor);
         args[0] = entry.name;
         args[1] = entry.size;
         args[2] = entry.contentHash;
         args[3] = new Date(entry.modifiedTime);
         args[4] = entry.isFolder;
         args[5] = entry.mimeType;
         Logger.debug("==> {} size: {} md5: {} lastmod: {} folder: {} mimeType: {}", args);
      } finally {
         cursor.close();
      }

      return entry;
   }

   // Primitive arrays are stored boxed; any other type outside the supported set is rejected
   public void putAll(HashMap bundleMap) {
      // Copies each pair into the LinkedHashMap in target, one at a time. For example an int[]{1,
      // 2} is stored as Integer[]{1, 2}. When a value fails every check, Failures.raise gets the
      // key and type and the method returns. Pairs already copied stay in the map, and later pairs
      // are not copied.
      for (Map.Entry entry : (Set<Map.Entry>) bundleMap.entrySet()) {
         String key = (String) entry.getKey();
         Object value = entry.getValue();
         Map values = (LinkedHashMap) this.target;
         if (value == null) {
            value = null;
         } else {
            KClass type = JvmClassMappingKt.getKotlinClass(value.getClass());
            // Values whose Kotlin class matches one of the accepted scalar, String, boxed-array or
            // String-array types skip the boxing branch and are stored unchanged.
            if (!type.equals(JvmClassMappingKt.getKotlinClass(boolean.class)) && !type.equals(JvmClassMappingKt.getKotlinClass(byte.class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(int.class)) && !type.equals(JvmClassMappingKt.getKotlinClass(long.class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(float.class)) && !type.equals(JvmClassMappingKt.getKotlinClass(double.class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(String.class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(Boolean[].class)) && !type.equals(JvmClassMappingKt.getKotlinClass(Byte[].class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(Integer[].class)) && !type.equals(JvmClassMappingKt.getKotlinClass(Long[].class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(Float[].class)) && !type.equals(JvmClassMappingKt.getKotlinClass(Double[].class))
                  && !type.equals(JvmClassMappingKt.getKotlinClass(String[].class))) {
               boolean isBooleanArray = type.equals(JvmClassMappingKt.getKotlinClass(boolean[].class));
               int i = 0;
               Object[] boxed;
               if (isBooleanArray) {
                  boolean[] booleans = (boolean[]) value;
                  String boxingName = ArrayBoxing.NAME;
                  int length = booleans.length;
                  Boolean[] result = new Boolean[length];
                  boxed = result;
                  for (; i < length; i++) {
                     result[i] = booleans[i];
                  }
               } else if (type.equals(JvmClassMappingKt.getKotlinClass(byte[].class))) {
                  byte[] bytes = (byte[]) value;
                  String boxingName = ArrayBoxing.NAME;
                  int length = bytes.length;
                  Byte[] result = new Byte[length];
                  boxed = result;
                  for (; i < length; i++) {
                     result[i] = bytes[i];
                  }
               } else if (type.equals(JvmClassMappingKt.getKotlinClass(int[].class))) {
                  int[] ints = (int[]) value;
                  String boxingName = ArrayBoxing.NAME;
                  int length = ints.length;
                  Integer[] result = new Integer[length];
                  boxed = result;
                  for (; i < length; i++) {
                     result[i] = ints[i];
                  }
               } else if (type.equals(JvmClassMappingKt.getKotlinClass(long[].class))) {
                  long[] longs = (long[]) value;
                  String boxingName = ArrayBoxing.NAME;
                  int length = longs.length;
                  Long[] result = new Long[length];
                  boxed = result;
                  for (; i < length; i++) {
                     result[i] = longs[i];
                  }
               } else if (type.equals(JvmClassMappingKt.getKotlinClass(float[].class))) {
                  float[] floats = (float[]) value;
                  String boxingName = ArrayBoxing.NAME;
                  int length = floats.length;
                  Float[] result = new Float[length];
                  boxed = result;
                  for (; i < length; i++) {
                     result[i] = floats[i];
                  }
               } else {
                  // Reached for any type not matched above; a short[] or char[], for example,
                  // lands here and is rejected because only double[] passes.
                  if (!type.equals(JvmClassMappingKt.getKotlinClass(double[].class))) {
                     Failures.raise("Key ", key, " has invalid type ", type);
                     return;
                  }

                  double[] doubles = (double[]) value;
                  String boxingName = ArrayBoxing.NAME;
                  int length = doubles.length;
                  Double[] result = new Double[length];
                  boxed = result;
                  for (; i < length; i++) {
                     result[i] = doubles[i];
                  }
               }

               value = boxed;
            }
         }

         // put replaces any earlier value for the same key, keeping the key's first insertion
         // position in the LinkedHashMap; a null value is stored as a null mapping.
         values.put(key, value);
      }
   }

   @Override
   public String[] getSupportedFeatures() {
      // Advertises the feature names this listener implements; WEB_MESSAGE_ARRAY_BUFFER
      // corresponds to the typed payload branch in onPostMessage.
      return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
   }

   /**
    * No virtual view reports focus.
    */
   public AccessibilityNodeInfoCompat findFocus(int focus) {
      return null;
   }

   @Override
   public void onBillingServiceDisconnected() {
      ((AtomicBoolean) ((BillingManager) this.target).lock).set(false);
   }

   @Override
   public void onBillingSetupFinished(BillingResult result) {
      // Both flags are set before loadPurchasesAndDetails runs, so that call starts with ready and
      // lock already true.
      BillingManager state = (BillingManager) this.target;
      // Only result code 0 counts as success; on any other code the flags stay as they were and
      // the purchases are not loaded.
      if (result.getResponseCode() == 0) {
         ((AtomicBoolean) state.ready).set(true);
         ((AtomicBoolean) state.lock).set(true);
         state.loadPurchasesAndDetails();
      }
   }

   public void deleteEntryById(String entryId) {
      // Looks up the row by remote id. When a row is found, it removes the whole subtree by path
      // and then sets the parent folder's validChildren to false. An unknown id does nothing. Only
      // the first matching row is used, because the id index is not unique.
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      String[] whereArgs = new String[]{entryId};
      Cursor cursor = db.query("RemoteEntries", ENTRY_COLUMNS, "id = ?", whereArgs, null, null, null, null);
      RemoteEntry entry;

      try {
         if (cursor.moveToFirst()) {
            entry = readEntry(cursor);
         } else {
            entry = null;
         }
      } finally {
         cursor.close();
      }

      if (entry != null) {
         // The subtree goes first; the parent is then found by its own path, which findEntry
         // splits into grandparent and name.
         deleteEntryTree(entry.getPath());
         RemoteEntry parent = findEntry(entry.parentPath);
         if (parent != null) {
            String parentId = parent.id;
            markChildrenInvalid(parentId);
         }
      }
   }

   public void deleteEntryTree(String path) {
      // Works depth first: it recurses into each child folder, then deletes the direct children of
      // path, then the row for path itself. For example deleting "/A" that holds folder "/A/B"
      // with file "x" removes "x", then the row for "/A/B", then the other children of "/a", then
      // "/A". Both delete steps log their row counts.
      Locale locale = Locale.getDefault();
      String pathLower = path.toLowerCase(locale);
      int i = 0;
      ArrayList children = listEntries(path, false);
      int size = children.size();
      while (i < size) {
         Object item = children.get(i);
         i++;
         RemoteEntry child = (RemoteEntry) item;
         if (child.isFolder) {
            deleteEntryTree(child.getPath());
         }
      }

      // The default-locale lowercase of path is the value the child delete matches against
      // parentPathLower.
      Object[] childArgs = new Object[2];
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      childArgs[0] = db.delete("RemoteEntries", "parentPathLower = ?", new String[]{pathLower});
      childArgs[1] = pathLower;
      Logger.debug("DELETE {} direct children of {}", childArgs);
      Object[] entryArgs = new Object[2];
      String[] whereArgs = new String[2];
      // The row for path is found by splitting the already lowered path, so both the parent and
      // the name are compared in lowercase.
      File file = new File(pathLower);
      whereArgs[0] = file.getParent();
      whereArgs[1] = file.getName();
      entryArgs[0] = db.delete("RemoteEntries", "parentPathLower = ? and nameLower = ?", whereArgs);
      entryArgs[1] = pathLower;
      Logger.debug("DELETE {} RemoteEntry {}", entryArgs);
   }

   public ArrayList<RemoteEntry> listEntries(String parentPath, boolean foldersOnly) {
      // Returns the rows whose parentPathLower equals the default-locale lowercase of parentPath,
      // in the order the query yields them, or an empty list when none match. With foldersOnly the
      // query adds type = 1, and the isFolder check after readEntry repeats that filter. Each
      // returned entry is logged.
      Locale locale = Locale.getDefault();
      String parentPathLower = parentPath.toLowerCase(locale);
      ArrayList entries = new ArrayList<>();
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      String[] columns = ENTRY_COLUMNS;
      Cursor cursor;
      if (foldersOnly) {
         cursor = db.query("RemoteEntries", columns, "parentPathLower = ? and type = ?",
               new String[]{parentPathLower, Integer.toString(1)}, null, null, null, null);
      } else {
         cursor = db.query("RemoteEntries", columns, "parentPathLower = ?", new String[]{parentPathLower}, null, null, null, null);
      }

      try {
         if (cursor.moveToFirst()) {
            do {
               RemoteEntry entry = readEntry(cursor);
               if (!foldersOnly || entry.isFolder) {
                  Logger.debug("==> {} size: {} md5: {} lastmod: {} folder: {} mimeType: {}", entry.name, entry.size, entry.contentHash,
                        new Date(entry.modifiedTime), entry.isFolder, entry.mimeType);
                  entries.add(entry);
               }
            } while (cursor.moveToNext());
         }
      } finally {
         cursor.close();
      }

      return entries;
   }

   public void markChildrenInvalid(String parentId) {
      // Sets validChildren to false and refreshes updatedAt on rows whose id equals parentId. The
      // log line is written only when at least one row changed, so an unknown id leaves no trace.
      ContentValues values = new ContentValues();
      values.put("updatedAt", Long.valueOf(System.currentTimeMillis()));
      values.put("validChildren", Boolean.FALSE);
      SQLiteDatabase database = (SQLiteDatabase) this.target;
      int rowsUpdated = database.update("RemoteEntries", values, "id = ?", new String[]{parentId});
      if (rowsUpdated >= 1) {
         Logger.debug("UPDATE validChildren => false for parentId = {} ({})", parentId, rowsUpdated);
      }
   }

   public void upsertEntry(String rootPath, RemoteEntry entry) {
      // Tries an update on the row matching the entry's lowered parent path and name, and inserts
      // only when no row was updated. A failed insert shows as a negative row id and is logged as
      // an error. validChildren is not in the values, so an update keeps the stored flag and an
      // insert gets the column default 0.
      String[] whereArgs = new String[2];
      String parentPath = entry.parentPath;
      String name = entry.name;
      ContentValues entryValues = new ContentValues();
      entryValues.put("updatedAt", Long.valueOf(System.currentTimeMillis()));
      Locale locale = Locale.getDefault();
      String rootPathLower = rootPath.toLowerCase(locale);
      entryValues.put("rootPathLower", rootPathLower);
      entryValues.put("id", entry.id);
      entryValues.put("name", name);
      Locale nameLocale = Locale.getDefault();
      String nameLower = name.toLowerCase(nameLocale);
      entryValues.put("nameLower", nameLower);
      entryValues.put("parentPath", parentPath);
      Locale parentLocale = Locale.getDefault();
      String parentPathLower = parentPath.toLowerCase(parentLocale);
      entryValues.put("parentPathLower", parentPathLower);
      // Folders are stored as type 1, the same code that readEntry and the foldersOnly query test.
      entryValues.put("type", Integer.valueOf(entry.isFolder ? 1 : 0));
      entryValues.put("ownedByMe", Integer.valueOf(entry.ownedByMe ? 1 : 0));
      entryValues.put("serverModified", Long.valueOf(entry.modifiedTime));
      // modifiedTime fills both serverModified and clientModified; readEntry reads back only
      // serverModified.
      entryValues.put("clientModified", Long.valueOf(entry.modifiedTime));
      entryValues.put("size", Long.valueOf(entry.size));
      entryValues.put("contentHash", entry.contentHash);
      entryValues.put("mimeType", entry.mimeType);
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      Locale whereLocale = Locale.getDefault();
      whereArgs[0] = parentPath.toLowerCase(whereLocale);
      whereArgs[1] = PathJoiner.lower(name);
      int updated = db.update("RemoteEntries", entryValues, "parentPathLower = ? and nameLower = ?", whereArgs);
      if (updated >= 1) {
         Logger.debug("UPDATE {} ({})", entry.getPath(), updated);
         return;
      }

      if (db.insert("RemoteEntries", null, entryValues) >= 0L) {
         Logger.debug("INSERT {}", entry.getPath());
         return;
      }

      Logger.error("Failed to INSERT {}", entry.getPath());
   }

   public void upsertRoot(String rootPath, String rootId) {
      // Uses the same update-then-insert pattern as upsertEntry, keyed by the lowered root path.
      // createdAt is added only on the insert path, so an update refreshes updatedAt and id but
      // keeps the first creation time.
      String[] whereArgs = new String[1];
      String rootPathLower = PathJoiner.lower(rootPath);
      whereArgs[0] = rootPathLower;
      long now = System.currentTimeMillis();
      ContentValues rootValues = new ContentValues();
      rootValues.put("updatedAt", Long.valueOf(now));
      rootValues.put("id", rootId);
      rootValues.put("rootPathLower", rootPathLower);
      SQLiteDatabase db = (SQLiteDatabase) this.target;
      if (db.update("Roots", rootValues, "rootPathLower = ?", whereArgs) > 0) {
         Logger.debug("UPDATE Root path: {}", rootPathLower);
         return;
      }

      rootValues.put("createdAt", Long.valueOf(now));
      if (db.insert("Roots", null, rootValues) >= 0L) {
         Logger.debug("INSERT Root path: {}", rootPathLower);
         return;
      }

      Logger.error("Failed to INSERT Root path: {}", rootPathLower);
   }

   // Rethrows a checked throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable is thrown as it is, checked
      // or not. The RuntimeException return type only lets callers write throw sneakyThrow(e).
      throw (T) thrown;
   }
}
