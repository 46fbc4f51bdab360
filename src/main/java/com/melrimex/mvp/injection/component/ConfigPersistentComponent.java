package com.melrimex.mvp.injection.component;

import com.melrimex.mvp.injection.module.ActivityModule;

/**
 * Component that lives as long as an activity id, across configuration changes (BaseActivity
 * caches it). Its bindings, the screens' presenters among them, survive a recreated activity.
 */
public interface ConfigPersistentComponent {

    ActivityComponent activityComponent(ActivityModule activityModule);
}
