/*
 * Toothpick member injector that sets a FileDownloader's context field from the scope's Context
 * binding.
 */
package com.cylenex.drive;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class FileDownloader__MemberInjector implements MemberInjector<FileDownloader> {

    @Override public void inject(FileDownloader target, Scope scope) {
        target.context = scope.getInstance(Context.class);
    }

}
