/*
 * Subclasses FileProvider with no added members, so all behavior comes from FileProvider.
 */
package com.pelnelix.ventures.yskzhqsyiekh.provider;

import android.support.v4.content.FileProvider;

public class CCBNFileProvider extends FileProvider {
}
