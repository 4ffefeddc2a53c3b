package org.quavetor.app.util

/** The picker's image engine over Glide: the one the in-repo Matisse already has. */
typealias Glide4Engine = com.ixnevex.matisse.engine.impl.GlideEngine
