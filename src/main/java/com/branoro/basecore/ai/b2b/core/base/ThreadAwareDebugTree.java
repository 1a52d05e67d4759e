package com.branoro.basecore.ai.b2b.core.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class ThreadAwareDebugTree extends Timber.DebugTree {
    @Nullable
    @Override
    public String createStackElementTag(@NotNull StackTraceElement element) {
        // Appends the call site's line number to the tag, for example "MainActivity(Line 42)".
        return super.createStackElementTag(element) + "(Line " + element.getLineNumber() + ")";
    }

    @Override
    public void log(int priority, @Nullable String tag, @NotNull String message, Throwable t) {
        String newTag = tag;
        // A null tag is passed on unchanged and gets no thread prefix.
        if(newTag != null){
            // Prefixes the thread name, for example "<main> MainActivity(Line 42)".
            newTag = "<" + Thread.currentThread().getName() + ">" + " " + tag;
        }
        super.log(priority, newTag, message, t);
    }
}
