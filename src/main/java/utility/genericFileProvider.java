/*
 * Adds no members; all behavior comes from FileProvider.
 */
package utility;

import androidx.core.content.FileProvider;

public class genericFileProvider extends FileProvider {}
