package com.jni.tool;

/**
 * Stand-in for the camera/storage device SDK: the job record of the PDF report
 * (gStorageCommandHandle.pdfCreate2). title (report title), headmessage (the line under it) and
 * message (the remark) are the report texts, passed through UtilTools.encoderGbk; headerfile
 * (banner picture) and pic1..pic6 are picture file paths, an empty or null path meaning "none".
 * filepath is where the PDF is written.
 */
public class ToolCreatePdf2 {
    public String filepath;
    public String title;
    public String headmessage;
    public String message;
    public String headerfile;
    public String pic1;
    public String pic2;
    public String pic3;
    public String pic4;
    public String pic5;
    public String pic6;
}
