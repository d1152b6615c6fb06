/*
 * Toothpick member injector that sets a FileUploader's context field from the scope's Context
 * binding.
 */
package com.cylenex.drive;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class FileUploader__MemberInjector implements MemberInjector<FileUploader> {

    @Override public void inject(FileUploader target, Scope scope) {
        target.context = scope.getInstance(Context.class);
    }

}
