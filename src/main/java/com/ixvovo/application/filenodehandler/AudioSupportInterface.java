/*
 * Maps an extension to a type code, with fileTypeNo as the fallback.
 */
package com.ixvovo.application.filenodehandler;

public abstract interface AudioSupportInterface
{
    public abstract int getSupportFormatMarked(int fileTypeNo, String fileType);
}
