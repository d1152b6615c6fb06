package com.cylenex.autosync.di;

import app.core.MimeTypes;


import kotlin.jvm.functions.Function0;

/** Makes the application's MimeTypes from its companion. */
public final class MimeTypesFactory implements Function0<MimeTypes> {
    private final MimeTypes.Companion companion;

    public MimeTypesFactory(MimeTypes.Companion companion) {
        this.companion = companion;
    }

    @Override
    public MimeTypes invoke() {
        return companion.getInstance();
    }
}
