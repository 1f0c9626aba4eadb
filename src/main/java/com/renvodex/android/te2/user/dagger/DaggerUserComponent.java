/*
 * Wires the user feature's object graph for a component built from one UserModule. initialize
 * wraps each module provision and constructor factory in a DoubleCheck provider, so each binding
 * is created lazily on its first get() and then reused for the life of this component. The cached
 * providers feed one another: Context and Gson build UserCache; the cache, web service, delegate
 * and config build UserRepository; and the repository and those same instances build
 * UserModuleController. The inject methods then copy these shared instances into activities,
 * fragments, view models, an existing controller and the module itself. Instances come only from
 * builder(), which requires the module.
 */
package com.renvodex.android.te2.user.dagger;

import android.content.Context;

import com.google.gson.Gson;
import com.renvodex.android.te2.user.UserCache;
import com.renvodex.android.te2.user.UserCache_Factory;
import com.renvodex.android.te2.user.UserModule;
import com.renvodex.android.te2.user.UserModuleConfig;
import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.UserModuleController_Factory;
import com.renvodex.android.te2.user.UserModuleController_MembersInjector;
import com.renvodex.android.te2.user.UserModuleDelegate;
import com.renvodex.android.te2.user.UserModule_MembersInjector;
import com.renvodex.android.te2.user.UserModule_ProvideAnalyticsSubject$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProvideContext$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProvideGson$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProvideUserModuleConfig$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProvideUserModuleDelegate$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProvideUserWebService$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProviderFragmentProvider$user_releaseFactory;
import com.renvodex.android.te2.user.UserModule_ProviderUserLayoutProvider$user_releaseFactory;
import com.renvodex.android.te2.user.UserRepository;
import com.renvodex.android.te2.user.UserRepository_Factory;
import com.renvodex.android.te2.user.activity.BaseActivity;
import com.renvodex.android.te2.user.activity.BaseActivity_MembersInjector;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;
import com.renvodex.android.te2.user.analytics.AnalyticsManager_Factory;
import com.renvodex.android.te2.user.api.webservice.UserWebService;
import com.renvodex.android.te2.user.base.BaseViewModel;
import com.renvodex.android.te2.user.base.BaseViewModel_MembersInjector;
import com.renvodex.android.te2.user.fragment.BaseDialogFragment;
import com.renvodex.android.te2.user.fragment.BaseDialogFragment_MembersInjector;
import com.renvodex.android.te2.user.fragment.BaseSupportFragment;
import com.renvodex.android.te2.user.fragment.BaseSupportFragment_MembersInjector;
import com.renvodex.android.te2.user.fragment.ThankYouFragment;
import com.renvodex.android.te2.user.plugin.PluginProvider;
import com.renvodex.android.te2.user.plugin.PluginProvider_Factory;
import com.renvodex.android.te2.user.provider.UserFragmentProvider;
import com.renvodex.android.te2.user.provider.UserLayoutProvider;
import com.renvodex.te2.core.AnalyticsEvent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.subjects.Subject;

import javax.inject.Provider;

/**
 * Each Provider field below is assigned once in initialize and never reassigned, so every
 * injection from one component instance shares the same objects.
 */
public final class DaggerUserComponent implements UserComponent {
  /**
   * Built from a factory that takes no inputs, unlike the module-backed fields; the same cached
   * instance goes to the controller factory and to the controller and module member injections.
   */
  private Provider<PluginProvider> pluginProvider;

  private Provider<UserLayoutProvider> providerUserLayoutProvider$user_releaseProvider;

  private Provider<Context> provideContext$user_releaseProvider;

  private Provider<Gson> provideGson$user_releaseProvider;

  private Provider<UserCache> userCacheProvider;

  private Provider<UserWebService> provideUserWebService$user_releaseProvider;

  private Provider<UserModuleDelegate> provideUserModuleDelegate$user_releaseProvider;

  private Provider<UserModuleConfig> provideUserModuleConfig$user_releaseProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<UserModuleController> userModuleControllerProvider;

  private Provider<AnalyticsManager> analyticsManagerProvider;

  /**
   * One cached Subject reaches both AnalyticsManager's factory and the module's injected field, so
   * both hold the same subject object.
   */
  private Provider<Subject<AnalyticsEvent>> provideAnalyticsSubject$user_releaseProvider;

  private Provider<UserFragmentProvider> providerFragmentProvider$user_releaseProvider;

  /**
   * Reached only from Builder.build, after the builder has confirmed the module was supplied.
   */
  private DaggerUserComponent(UserModule userModuleParam) {

    initialize(userModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory captures the provider fields it is handed at that moment, so a
   * dependency's field must be assigned before the line that passes it on. Moving the UserCache
   * line above the Context and Gson lines, for example, would hand null providers to
   * UserCache_Factory. No feature object is created here, because DoubleCheck defers creation to
   * the first get().
   */
  private void initialize(final UserModule userModuleParam) {
    this.providerUserLayoutProvider$user_releaseProvider = DoubleCheck.provider(UserModule_ProviderUserLayoutProvider$user_releaseFactory.create(userModuleParam));
    this.provideContext$user_releaseProvider = DoubleCheck.provider(UserModule_ProvideContext$user_releaseFactory.create(userModuleParam));
    this.provideGson$user_releaseProvider = DoubleCheck.provider(UserModule_ProvideGson$user_releaseFactory.create(userModuleParam));
    // UserCache has no module method; its factory takes the two cached providers, so it uses the
    // same Context and Gson that are handed out elsewhere.
    this.userCacheProvider = DoubleCheck.provider(UserCache_Factory.create(provideContext$user_releaseProvider, provideGson$user_releaseProvider));
    this.provideUserWebService$user_releaseProvider = DoubleCheck.provider(UserModule_ProvideUserWebService$user_releaseFactory.create(userModuleParam));
    this.provideUserModuleDelegate$user_releaseProvider = DoubleCheck.provider(UserModule_ProvideUserModuleDelegate$user_releaseFactory.create(userModuleParam));
    this.provideUserModuleConfig$user_releaseProvider = DoubleCheck.provider(UserModule_ProvideUserModuleConfig$user_releaseFactory.create(userModuleParam));
    // The repository's four inputs are all cached providers, so the delegate and config it
    // receives are the same instances that the controller later receives.
    this.userRepositoryProvider = DoubleCheck.provider(UserRepository_Factory.create(userCacheProvider, provideUserWebService$user_releaseProvider, provideUserModuleDelegate$user_releaseProvider, provideUserModuleConfig$user_releaseProvider));
    this.pluginProvider = DoubleCheck.provider(PluginProvider_Factory.create());
    // The controller shares the repository, delegate, cache, context, config and plugin provider
    // with every other consumer in this component, because each comes from a DoubleCheck provider
    // assigned above.
    this.userModuleControllerProvider = DoubleCheck.provider(UserModuleController_Factory.create(userRepositoryProvider, provideUserModuleDelegate$user_releaseProvider, userCacheProvider, provideContext$user_releaseProvider, provideUserModuleConfig$user_releaseProvider, pluginProvider));
    this.providerFragmentProvider$user_releaseProvider = DoubleCheck.provider(UserModule_ProviderFragmentProvider$user_releaseFactory.create(userModuleParam));
    this.provideAnalyticsSubject$user_releaseProvider = DoubleCheck.provider(UserModule_ProvideAnalyticsSubject$user_releaseFactory.create(userModuleParam));
    // Assigned after the subject provider it consumes, for the same capture-order reason as the
    // lines above.
    this.analyticsManagerProvider = DoubleCheck.provider(AnalyticsManager_Factory.create(provideAnalyticsSubject$user_releaseProvider));
  }

  @Override
  public UserLayoutProvider getLayoutProvider() {
    // Every call returns the same cached layout provider; the module method behind it runs at most
    // once per component.
    return providerUserLayoutProvider$user_releaseProvider.get();
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(BaseSupportFragment fragment) {
    injectBaseSupportFragment(fragment);
  }

  @Override
  public void inject(BaseDialogFragment dialogFragment) {
    injectBaseDialogFragment(dialogFragment);
  }

  @Override
  public void inject(ThankYouFragment thankYouFragment) {
    injectThankYouFragment(thankYouFragment);
  }

  @Override
  public void inject(BaseViewModel viewModel) {
    injectBaseViewModel(viewModel);
  }

  @Override
  public void inject(UserModuleController baseController) {
    injectUserModuleController(baseController);
  }

  @Override
  public void inject(UserModule module) {
    injectUserModule(module);
  }

  /**
   * Each get() returns the component-wide instance, so every activity injected here receives the
   * same controller, layout provider, fragment provider and analytics manager. The first injection
   * is what first asks the controller provider for an instance.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectSetUserModuleController(instance, userModuleControllerProvider.get());
    BaseActivity_MembersInjector.injectSetUserLayoutProvider(instance, providerUserLayoutProvider$user_releaseProvider.get());
    BaseActivity_MembersInjector.injectSetUserFragmentProvider(instance, providerFragmentProvider$user_releaseProvider.get());
    BaseActivity_MembersInjector.injectSetAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  /**
   * Support fragments receive only the controller and analytics manager; no layout or fragment
   * provider is set on them.
   */
  private BaseSupportFragment injectBaseSupportFragment(BaseSupportFragment instance) {
    BaseSupportFragment_MembersInjector.injectUserModuleController(instance, userModuleControllerProvider.get());
    BaseSupportFragment_MembersInjector.injectAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  private BaseDialogFragment injectBaseDialogFragment(BaseDialogFragment instance) {
    BaseDialogFragment_MembersInjector.injectSetUserModuleController(instance, userModuleControllerProvider.get());
    BaseDialogFragment_MembersInjector.injectSetUserLayoutProvider(instance, providerUserLayoutProvider$user_releaseProvider.get());
    BaseDialogFragment_MembersInjector.injectSetAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  /**
   * Uses the BaseDialogFragment injectors, so only the fields set through those setters are
   * filled, with the same instances that plain dialog fragments receive.
   */
  private ThankYouFragment injectThankYouFragment(ThankYouFragment instance) {
    BaseDialogFragment_MembersInjector.injectSetUserModuleController(instance, userModuleControllerProvider.get());
    BaseDialogFragment_MembersInjector.injectSetUserLayoutProvider(instance, providerUserLayoutProvider$user_releaseProvider.get());
    BaseDialogFragment_MembersInjector.injectSetAnalyticsManager(instance, analyticsManagerProvider.get());
    return instance;
  }

  /**
   * View models receive only the cached Context.
   */
  private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
    BaseViewModel_MembersInjector.injectSetContext(instance, provideContext$user_releaseProvider.get());
    return instance;
  }

  /**
   * Fills context, config and plugin provider on a controller that already exists. The values are
   * the same cached ones passed to the controller factory, so a controller from
   * userModuleControllerProvider and one injected here see the same objects.
   */
  private UserModuleController injectUserModuleController(UserModuleController instance) {
    UserModuleController_MembersInjector.injectContext(instance, provideContext$user_releaseProvider.get());
    UserModuleController_MembersInjector.injectUserModuleConfig(instance, provideUserModuleConfig$user_releaseProvider.get());
    UserModuleController_MembersInjector.injectPluginProvider(instance, pluginProvider.get());
    return instance;
  }

  /**
   * The module that built this component is injected back from it. It receives the cached
   * controller, which triggers building the graph behind it, plus the same analytics subject and
   * plugin provider that the component hands to others.
   */
  private UserModule injectUserModule(UserModule instance) {
    UserModule_MembersInjector.injectUserModuleController(instance, userModuleControllerProvider.get());
    UserModule_MembersInjector.injectAnalyticsEventSubject(instance, provideAnalyticsSubject$user_releaseProvider.get());
    UserModule_MembersInjector.injectPluginProvider(instance, pluginProvider.get());
    return instance;
  }

  /**
   * Collects the single required module; build fails if userModule was never called.
   */
  public static final class Builder {
    private UserModule userModule;

    private Builder() {
    }

    public Builder userModule(UserModule userModule) {
      // Rejects null at this call rather than at build; Preconditions.checkNotNull throws
      // NullPointerException.
      this.userModule = Preconditions.checkNotNull(userModule);
      return this;
    }

    public UserComponent build() {
      // Throws IllegalStateException when no module was set, so a component never exists without
      // its module.
      Preconditions.checkBuilderRequirement(userModule, UserModule.class);
      return new DaggerUserComponent(userModule);
    }
  }
}
