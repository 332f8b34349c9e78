/*
 * Classifies an uppercased extension: JPEG, JPG and PNG give 1, MP4, AVI and MOV give 2.
 */
package com.ixvovo.application.filenodehandler;

public class Power7AudioSupportFormat
        implements AudioSupportInterface
{
    public int getSupportFormatMarked(int fileTypeNo, String fileType)
    {
        // These image checks are case-sensitive, but the video checks below ignore case.
        if ((fileType.equals("JPEG")) || (fileType.equals("JPG")) || (fileType.equals("PNG")))
        {
            fileTypeNo = 1;
        } else if ((fileType.equalsIgnoreCase("MP4")) || (fileType.equalsIgnoreCase("avi")) || (fileType.equalsIgnoreCase("mov")))
        {
            fileTypeNo = 2;
        }

        // Anything unmatched returns the value passed in, so GIF with 0 returns 0.
        return fileTypeNo;
    }
}
