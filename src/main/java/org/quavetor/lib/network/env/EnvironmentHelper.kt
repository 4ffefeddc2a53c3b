/*
 * Saves a chosen environment name in preferences and turns a stored name into an Environment
 * value, falling back to production. The API URL comes only from the fixed server config, with a
 * slash appended.
 */
package org.quavetor.lib.network.env

import com.pelnelix.ventures.config.TMServerConfig
import org.quavetor.lib.utils.PreUtil

object EnvironmentHelper {

    private const val KEY_ENV = "ENV"

    private fun getEnvironment(): String {
        return PreUtil.getValue<String>(KEY_ENV, "") ?: ""
    }

    fun changeEnvironment(envName: String) {
        PreUtil.setValue(KEY_ENV, envName)
    }

    fun getApiUrl(): String {
        return TMServerConfig.BASE_URL + "/"
    }

    /**
     * A null or empty name becomes "prod". Matching ignores case, so "Dev" gives DEV, and any
     * other name, such as "qa", gives PROD.
     */
    private fun matchEnv(localEnv: String?): Environment {
        var localEnv: String? = localEnv
        if (localEnv == null || localEnv.isEmpty()) {
            localEnv = "prod"
        }
        return if (localEnv.equals(Environment.DEV.name, ignoreCase = true)) {
            Environment.DEV
        } else if (localEnv.equals(Environment.PROD.name, ignoreCase = true)) {
            Environment.PROD
        } else {
            Environment.PROD
        }
    }

}
