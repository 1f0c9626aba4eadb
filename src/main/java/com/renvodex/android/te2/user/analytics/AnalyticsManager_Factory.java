/*
 * Builds a new AnalyticsManager on every get() call. The subject is taken from the stored provider
 * at that moment, not when the factory is constructed.
 */
package com.renvodex.android.te2.user.analytics;

import com.renvodex.te2.core.AnalyticsEvent;
import dagger.internal.Factory;
import io.reactivex.subjects.Subject;
import javax.inject.Provider;

// Stands for the class Dagger generates for the user component (the checked-in DaggerUserComponent calls it).
public final class AnalyticsManager_Factory implements Factory<AnalyticsManager> {
  private final Provider<Subject<AnalyticsEvent>> analyticsEventSubjectProvider;

  public AnalyticsManager_Factory(Provider<Subject<AnalyticsEvent>> analyticsEventSubjectProvider) {
    this.analyticsEventSubjectProvider = analyticsEventSubjectProvider;
  }

  @Override
  public AnalyticsManager get() {
    return new AnalyticsManager(analyticsEventSubjectProvider.get());
  }

  /**
   * Static entry point equal to the constructor; the provider is only queried later, in get().
   */
  public static AnalyticsManager_Factory create(Provider<Subject<AnalyticsEvent>> analyticsEventSubjectProvider) {
    return new AnalyticsManager_Factory(analyticsEventSubjectProvider);
  }
}
