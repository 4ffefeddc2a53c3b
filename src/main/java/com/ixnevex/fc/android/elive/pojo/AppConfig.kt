package com.ixnevex.fc.android.elive.pojo

/**
 * The app config (config_json.saas_domain, access_key) is devkit's.
 */
typealias AppConfig = com.pelnelix.ventures.devkit.pojo.AppConfig
