package org.quavetor.lib.network.env

/**
 * 运行环境：envPath 是 assets 下该环境 conf.properties 所在目录
 */
enum class Environment(val envPath: String) {
    DEV("dev"),
    PROD("prod")
}
