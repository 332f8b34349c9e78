/*
 * Walks the PDF screens the way a user reaches them: open() starts SettingActivity, taps the PDF
 * row and then a titled row, and builds the activity that tap started from its intent. Steps
 * inside a screen go through views of the GuideView overlay found on the window's decor view.
 * Gallery picks are answered with image files that picture() writes. Because the main looper is
 * paused, idle() and await() pump it after each action. Files go to real AppPathInfo folders, so
 * clear() empties the PDF folder before its files are counted.
 */
package com.ixvovo.application.pdfmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.SettingActivity;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ypcc.otgcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** JOBS.md 7: the PDF report screens, opened from the settings PDF page (WsMainCv). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PdfScreensTest {

    @Test
    public void makeWritesReportWithTitlePicturesRemarkAndHeader() throws Exception {
        // Writes four solid 320×240 images. The PNG is the one the picker must refuse, and the
        // three-image count checked below shows that the upper-case .JPEG name is accepted.
        File header = picture("header.jpg", "jpg", Color.BLUE);
        File pic1 = picture("skin1.jpg", "jpg", Color.RED);
        File png = picture("skin2.png", "png", Color.GREEN);
        File pic3 = picture("skin3.JPEG", "jpg", Color.YELLOW);
        // Emptied first because the test later expects exactly one file in this folder.
        clear(new File(AppPathInfo.getSavePdfPath()));
        // Stored before the screen opens, so the report picks the header image up from PDF_HEADER.
        new SpUtils(RuntimeEnvironment.getApplication()).putString(Constant.PDF_HEADER, header.getPath());
        Activity a = open(R.string.PDF_MAKE);

        // step 1: title and second line
        ((TextView) guide(a, R.id.pdf_title_input)).setText("ACME Skin Report");
        ((TextView) guide(a, R.id.pdf_title_type_input)).setText("Model X1");
        // The right-hand guide button moves past step 1 and saves the title under PDF_TITLE.
        guide(a, R.id.button_right).performClick();
        idle();
        assertEquals("ACME Skin Report", new SpUtils(a).getString(Constant.PDF_TITLE, ""));
        // step 2: pictures from the gallery; a PNG is refused
        pick(a, R.id.pdf_text_1, pic1);
        pick(a, R.id.pdf_text_2, png);
        // Checked right after the refused pick, before a later toast could replace it.
        assertEquals(a.getString(R.string.PDF_Image_Error), ShadowToast.getTextOfLatestToast());
        pick(a, R.id.pdf_text_3, pic3);
        guide(a, R.id.button_right).performClick();
        idle();
        // step 3: remark, then make
        ((TextView) guide(a, R.id.pdf_remark_text)).setText("Skin looks fine");
        // The report is not finished within the click, so await pumps the looper until the share
        // view becomes enabled.
        guide(a, R.id.button_right).performClick();
        View share = a.findViewById(R.id.pdf_make_share);
        await(share::isEnabled);

        File[] pdfs = new File(AppPathInfo.getSavePdfPath()).listFiles();
        assertEquals(1, pdfs.length);
        assertTrue(pdfs[0].getName().endsWith(".pdf"));
        // Checks the %PDF signature that opens a PDF file; ISO-8859-1 maps each byte to one char.
        assertEquals("%PDF", new String(Files.readAllBytes(pdfs[0].toPath()), 0, 4, "ISO-8859-1"));
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        // The extracted text is used as the assertion message, so a failure shows what page 1
        // actually holds.
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("ACME Skin Report"));
        assertTrue(text, text.contains("Model X1"));
        assertTrue(text, text.contains("Skin looks fine"));
        PdfDictionary resources = reader.getPageN(1).getAsDict(PdfName.RESOURCES);
        // The page's XObjects are its embedded images: the header plus skin1.jpg and skin3.JPEG.
        // The refused PNG is not among them.
        assertEquals("header + 2 pictures", 3, resources.getAsDict(PdfName.XOBJECT).size());
        reader.close();
        assertEquals("Skin looks fine", new SpUtils(a).getString(Constant.PDF_REMARK, ""));
        // The thumbnail folder is not cleared by this test, so files from earlier runs can add to
        // this count.
        assertTrue(new File(AppPathInfo.getSavePdfThumbPath()).list().length >= 2);

        share.performClick();
        // Share starts a chooser. The real ACTION_SEND intent is wrapped in its EXTRA_INTENT, and
        // that intent's stream URI ends with the PDF's file name.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(pdfs[0].getName()));
    }

    @Test
    public void fileManagerListsOpensAndDeletesSelectedPdfs() throws Exception {
        File dir = new File(AppPathInfo.getSavePdfPath());
        clear(dir);
        dir.mkdirs();
        File keep = new File(dir, "keep.pdf");
        File gone = new File(dir, "gone.pdf");
        File other = new File(dir, "notes.txt");
        // All three files get the same minimal PDF bytes, so only the name tells notes.txt apart;
        // the count of 2 shows that the list filters by extension.
        for (File f : new File[]{keep, gone, other}) {
            Files.write(f.toPath(), "%PDF-1.4\n".getBytes("ISO-8859-1"));
        }
        Activity a = open(R.string.PDF_Show_History);
        ListView list = a.findViewById(R.id.file_list_lv);
        // The adapter is set only after the folder has been read, so the test waits for it.
        await(() -> list.getAdapter() != null);
        assertEquals("only the .pdf files", 2, list.getAdapter().getCount());

        // a tap outside edit mode opens the PDF in a viewer
        list.performItemClick(null, row(list, "keep.pdf"), 0);
        // The row is found by name through row(), since the list order is not asserted; the viewer
        // intent must carry the PDF MIME type.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("keep.pdf"));

        // edit mode: select one, delete it
        a.findViewById(R.id.app_topbar_right_image).performClick();
        // Lets the top-bar tap that enters edit mode take effect before the next row click.
        idle();
        list.performItemClick(null, row(list, "gone.pdf"), 0);
        View delete = a.findViewById(R.id.file_bottom_delete);
        TextView title = a.findViewById(R.id.app_topbar_center_text);
        // The title format takes the selected count; with one row chosen it is formatted with 1.
        String oneSelected = String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, a), 1);
        await(() -> title.getText().toString().equals(oneSelected));
        assertTrue(delete.isEnabled());
        delete.performClick();
        // Deletion finishes after the click, so the test waits until the file is gone and the
        // adapter is down to one row.
        await(() -> !gone.exists() && list.getAdapter().getCount() == 1);
        idle();
        assertTrue(keep.exists());
        // notes.txt was never listed, so deleting the selection leaves it on disk.
        assertTrue(other.exists());
        assertEquals("keep.pdf", ((FileNode) list.getAdapter().getItem(0)).getmFileName());
    }

    @Test
    public void headerSettingStoresPickedJpgPath() throws Exception {
        // The PNG is offered first and refused; the JPG is then accepted.
        File png = picture("head.png", "png", Color.GREEN);
        File jpg = picture("head.jpg", "jpg", Color.BLUE);
        Activity a = open(R.string.Settings_PDF_SettingHeader_Footer);
        pick(a, R.id.button_left, png);
        assertEquals(a.getString(R.string.PDF_Image_Error), ShadowToast.getTextOfLatestToast());
        pick(a, R.id.button_left, jpg);
        assertEquals(View.GONE, a.findViewById(R.id.pdf_header).findViewById(R.id.pdf_header_or_footer_size)
                .getVisibility());
        // The pick alone writes nothing to PDF_HEADER; only the right-hand guide button stores the
        // path.
        assertEquals("", new SpUtils(a).getString(Constant.PDF_HEADER, ""));
        guide(a, R.id.button_right).performClick();
        idle();
        assertEquals(jpg.getPath(), new SpUtils(a).getString(Constant.PDF_HEADER, ""));
    }

    /** Settings → PDF → the row titled titleId; returns the screen that row starts. */
    private static Activity open(int titleId) throws Exception {
        // A new SettingActivity is built on each call, and every tap is followed by an idle so the
        // list reacts before the next row is searched.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        clickRow(settings, R.string.Settings_Label_PDF);
        clickRow(settings, titleId);
        // Gives the newest intent the settings screen started; null means the row opened nothing.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull("no screen started for row " + settings.getString(titleId), next);
        // The started class is loaded by name and built with that same intent, so the screen sees
        // any extras the row put in it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        return screen;
    }

    /**
     * Finds a row by its WSBean title id rather than by a fixed position, and passes the index as
     * both position and id. It throws when no row has that id.
     */
    private static void clickRow(Activity settings, int titleId) {
        ListView list = settings.findViewById(R.id.show_content_view).findViewById(R.id.setting_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((WSBean) list.getAdapter().getItem(i)).getTitleId() == titleId) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no settings row " + settings.getString(titleId));
    }

    /** Presses a picker button in the shown guide and returns the file as the gallery's answer. */
    private static void pick(Activity a, int button, File file) {
        guide(a, button).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        // The button must have started an ACTION_PICK request; receiveResult then answers that
        // same request.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** A view of the guide overlay currently shown over the screen. */
    private static View guide(Activity a, int id) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Searches the decor children from the last one added, so the newest GuideView overlay
        // wins when several are stacked; children that are not GuideView are skipped.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            View v = decor.getChildAt(i) instanceof GuideView ? decor.getChildAt(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no guide shows view " + a.getResources().getResourceEntryName(id));
    }

    /**
     * Gives the index of the first adapter row whose FileNode name matches, and fails with an
     * AssertionError when there is none.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileNode) list.getAdapter().getItem(i)).getmFileName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Draws a solid RGB image and writes it under external storage DCIM; ImageIO.write returns
     * false when it has no writer for the format, which fails the assertion.
     */
    private static File picture(String name, String format, Color color) throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(ImageIO.write(image, format, file));
        return file;
    }

    /**
     * Deletes only the direct children. A missing folder makes listFiles return null and is
     * skipped, and a non-empty subfolder stays because File.delete does not recurse.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Runs the main looper until the worker threads' results have arrived (at most 5 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 passes of 20 ms give the 5 s bound. The condition is checked again after the loop so
        // that a timeout fails with "timed out".
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
