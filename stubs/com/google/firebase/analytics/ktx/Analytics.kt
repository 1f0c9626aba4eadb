// Stand-in for com.google.firebase:firebase-analytics-ktx (the Firebase.analytics extension), which
// Maven Central does not serve. It returns the served FirebaseAnalytics for the default app.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.app

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
