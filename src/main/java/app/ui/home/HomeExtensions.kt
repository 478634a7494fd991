package app.ui.home

import android.graphics.Bitmap
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

// Short names the home tabs use for Material's and Glide's calls.

fun TabLayout.a(listener: TabLayout.OnTabSelectedListener) = addOnTabSelectedListener(listener)

fun AppBarLayout.a(listener: AppBarLayout.OnOffsetChangedListener) = addOnOffsetChangedListener(listener)

fun TabLayoutMediator.a() = attach()

fun <T> RequestBuilder<T>.E(transformation: Transformation<Bitmap>): RequestBuilder<T> = transform(transformation)
