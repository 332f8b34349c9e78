package com.jni.tool;

/**
 * Stand-in for the camera/storage device SDK: the job record of the older PDF report
 * (gStorageCommandHandle.pdfCreate). title, model and message are the report texts (title and
 * model passed through UtilTools.encoderGbk); headerfile, footerfile, logofile and pic1..pic6 are
 * picture file paths, an empty or null path meaning "none". filepath is where the PDF is written.
 */
public class ToolCreatePdf {
    public String filepath;
    public String title;
    public String model;
    public String message;
    public String headerfile;
    public String footerfile;
    public String logofile;
    public String pic1;
    public String pic2;
    public String pic3;
    public String pic4;
    public String pic5;
    public String pic6;
}
