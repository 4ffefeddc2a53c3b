package hlhj.fhp.burst

import com.pelnelix.ventures.tools.TMStatusBarUtil

/** The burst screens' status bar helper is the app's own. */
typealias StatusBarUtil = TMStatusBarUtil
