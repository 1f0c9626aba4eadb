/*
 * Stand-in for the GlideRequests class Glide's annotation processor writes at an app build: the
 * app's RequestManager type, handed out by GlideApp.
 */
package com.renvodex.te2.core.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The generated GlideRequests overrides load and the as methods to return GlideRequest builders.
 * This class adds no overrides, so they return plain RequestBuilder.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
