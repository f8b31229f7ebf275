/*
 * Reads an EPUB zip in two passes. open finds the package document through META-INF/container.xml,
 * then readPackage maps manifest ids to zip entries, lists the spine, notes the layout and the nav
 * or NCX entry, reads that table of contents into outline and names each chapter. readChapters
 * opens the zip again later and turns each spine entry into plain text, so the file must still be
 * at filePath then. All paths are zip entry names resolved against the entry that links them.
 */
package com.bravano.vvportal.viewer.epub.model;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An .epub file as the reader needs it: the spine (its chapters, in reading order), each
 * chapter's title, the outline from the table of contents (the EPUB 3 nav document, else the
 * EPUB 2 NCX), and whether its layout is pre-paginated. Chapter text is read by readChapters.
 */
public class EpubBook {
    /**
     * Greedy and DOTALL, so the match runs from the first body start tag to the last closing body
     * tag, across lines.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Image tags are removed before conversion so Html.fromHtml leaves no placeholder characters
     * for them in the text.
     */
    private static final Pattern IMAGE = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);

    private final String filePath;
    /**
     * True when the package's rendition:layout is pre-paginated; such chapters become one page
     * each.
     */
    public boolean fixedLayout;
    // zip entries of the spine's items
    public final ArrayList<String> chapterEntries = new ArrayList<>();
    /**
     * One title per spine entry, at the same index as chapterEntries.
     */
    public final ArrayList<String> chapterTitles = new ArrayList<>();
    // entries of the table of contents, their pages not yet set
    public final ArrayList<BookmarkItem> outline = new ArrayList<>();

    private EpubBook(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Throws IOException for a file that is not a zip, a missing container or package entry, or
     * malformed XML, which is wrapped with the file path.
     */
    public static EpubBook open(String filePath) throws IOException {
        EpubBook book = new EpubBook(filePath);
        try (ZipFile zip = new ZipFile(filePath)) {
            XmlPullParser container = parser(zip, "META-INF/container.xml");
            String packagePath = null;
            // Only the first rootfile counts; the loop stops as soon as one gives a path.
            while (packagePath == null && container.next() != XmlPullParser.END_DOCUMENT) {
                if (container.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(container.getName())) {
                    packagePath = container.getAttributeValue(null, "full-path");
                }
            }
            if (packagePath == null) {
                throw new FileNotFoundException("no rootfile in META-INF/container.xml");
            }
            book.readPackage(zip, packagePath);
        } catch (XmlPullParserException e) {
            throw new IOException(filePath + ": " + e.getMessage(), e);
        }
        return book;
    }

    /**
     * One pass over the package document: items, layout meta and spine itemrefs are handled as
     * they come, so an itemref is resolved only against items seen before it, and one whose idref
     * names no earlier item is dropped.
     */
    private void readPackage(ZipFile zip, String packagePath) throws IOException, XmlPullParserException {
        HashMap<String, String> entries = new HashMap<>();
        String navEntry = null;
        String ncxEntry = null;
        XmlPullParser opf = parser(zip, packagePath);
        for (int event = opf.next(); event != XmlPullParser.END_DOCUMENT; event = opf.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (opf.getName()) {
                case "item":
                    // href is relative to the package file; package OEBPS/content.opf with href
                    // text/ch1.xhtml gives OEBPS/text/ch1.xhtml.
                    String entry = resolve(packagePath, opf.getAttributeValue(null, "href"));
                    entries.put(opf.getAttributeValue(null, "id"), entry);
                    // Padding with spaces matches nav as a whole word in the space-separated list,
                    // so cover-image nav matches and navigation does not.
                    if ((" " + opf.getAttributeValue(null, "properties") + " ").contains(" nav ")) {
                        navEntry = entry;
                    } else if ("application/x-dtbncx+xml".equals(opf.getAttributeValue(null, "media-type"))) {
                        ncxEntry = entry;
                    }
                    break;
                case "meta":
                    if ("rendition:layout".equals(opf.getAttributeValue(null, "property"))) {
                        // nextText reads the meta's content; any other value, such as reflowable,
                        // clears fixedLayout, and the last such meta decides.
                        fixedLayout = "pre-paginated".equals(opf.nextText().trim());
                    }
                    break;
                case "itemref":
                    String chapterEntry = entries.get(opf.getAttributeValue(null, "idref"));
                    if (chapterEntry != null) {
                        chapterEntries.add(chapterEntry);
                    }
                    break;
            }
        }
        // The EPUB 3 nav is preferred; the NCX is read only when no nav item exists, and with
        // neither the outline stays empty.
        if (navEntry != null) {
            readNav(zip, navEntry);
        } else if (ncxEntry != null) {
            readNcx(zip, ncxEntry);
        }
        // A chapter takes the title of its first outline entry, else its file's name.
        for (int chapter = 0; chapter < chapterEntries.size(); chapter++) {
            String entry = chapterEntries.get(chapter);
            // The fallback is the entry's file name without its last extension, so
            // OEBPS/text/ch1.xhtml gives ch1.
            String title = entry.substring(entry.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
            for (BookmarkItem item : outline) {
                // The outline is in table-of-contents order, so the first entry pointing at the
                // chapter wins, even a nested one.
                if (item.chapter == chapter) {
                    title = item.title;
                    break;
                }
            }
            chapterTitles.add(title);
        }
    }

    /**
     * The links of the nav element whose epub:type is toc; a link's level is the depth of its list.
     */
    private void readNav(ZipFile zip, String navEntry) throws IOException, XmlPullParserException {
        XmlPullParser nav = parser(zip, navEntry);
        boolean inToc = false;
        int depth = 0;
        for (int event = nav.next(); event != XmlPullParser.END_DOCUMENT; event = nav.next()) {
            // inToc is set only inside a nav whose type is toc, and cleared at any nav end tag.
            if (event == XmlPullParser.START_TAG && "nav".equals(nav.getName())) {
                inToc = "toc".equals(nav.getAttributeValue(null, "type"));
            } else if (event == XmlPullParser.END_TAG && "nav".equals(nav.getName())) {
                inToc = false;
            } else if (inToc && "ol".equals(nav.getName())) {
                // Each list start deepens and each list end shallows, so top-level links sit at
                // depth 1 and get level 0.
                depth += event == XmlPullParser.START_TAG ? 1 : -1;
            } else if (inToc && event == XmlPullParser.START_TAG && "a".equals(nav.getName())) {
                String href = nav.getAttributeValue(null, "href");
                // readText consumes the link through its end tag, so nested spans fold into the
                // title and never reach this loop; the href loses its fragment, so ch1.xhtml#s2
                // points at ch1's chapter.
                addOutline(readText(nav), depth - 1, resolve(navEntry, href));
            }
        }
    }

    /**
     * The NCX's navPoints; a navPoint's level is its nesting depth.
     */
    private void readNcx(ZipFile zip, String ncxEntry) throws IOException, XmlPullParserException {
        XmlPullParser ncx = parser(zip, ncxEntry);
        // Holds the last text element seen, so each content tag takes the label read just before
        // it.
        String title = "";
        int depth = 0;
        for (int event = ncx.next(); event != XmlPullParser.END_DOCUMENT; event = ncx.next()) {
            // Checked before the start-tag filter so the end of a navPoint lowers the depth.
            if (event == XmlPullParser.END_TAG && "navPoint".equals(ncx.getName())) {
                depth--;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if ("navPoint".equals(ncx.getName())) {
                depth++;
            } else if ("text".equals(ncx.getName())) {
                title = readText(ncx);
            } else if ("content".equals(ncx.getName()) && depth > 0) {
                // depth > 0 skips content outside any navPoint; navPoints nested one and two deep
                // give levels 1 and 2.
                addOutline(title, depth - 1, resolve(ncxEntry, ncx.getAttributeValue(null, "src")));
            }
        }
    }

    private void addOutline(String title, int level, String entry) {
        // Links to entries outside the spine are dropped, so every outline item's chapter is a
        // valid spine index; indexOf takes the first match if an entry is in the spine twice.
        int chapter = chapterEntries.indexOf(entry);
        if (chapter >= 0) {
            outline.add(new BookmarkItem(title, level, chapter));
        }
    }

    /**
     * The plain text of each chapter, in spine order.
     */
    public ArrayList<String> readChapters() throws IOException {
        // Every chapter is read whole into memory; a spine entry missing from the zip throws and
        // no partial list is returned.
        ArrayList<String> texts = new ArrayList<>();
        try (ZipFile zip = new ZipFile(filePath)) {
            for (String entry : chapterEntries) {
                String xhtml = read(zip, entry);
                Matcher body = BODY.matcher(xhtml);
                // A file with no body tags is converted whole.
                String html = IMAGE.matcher(body.find() ? body.group(1) : xhtml).replaceAll("");
                // trim drops the blank lines and spaces that the conversion leaves at both ends.
                texts.add(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim());
            }
        }
        return texts;
    }

    private static XmlPullParser parser(ZipFile zip, String entry) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Relaxed mode lets the parser accept loose markup, such as entities that XML does not
        // define, without failing.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        parser.setInput(new StringReader(read(zip, entry)));
        return parser;
    }

    private static String read(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            throw new FileNotFoundException(entryName);
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Every entry is decoded as UTF-8, whatever its XML declaration says, and the parser
            // is given the decoded string.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * The text of the current element, up to its end tag, with white space folded.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        // Starts at depth 1 for the element just opened and stops at its matching end tag, leaving
        // the parser there; a link holding a span with Part followed by the text One gives Part
        // One.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim().replaceAll("\\s+", " ");
    }

    /**
     * The zip entry that a link from the given entry leads to, without its fragment.
     */
    private static String resolve(String fromEntry, String href) {
        // The linking entry's file name is dropped, leaving its folder; an entry at the zip root
        // leaves an empty list.
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(fromEntry.split("/")));
        parts.remove(parts.size() - 1);
        // The fragment is cut before percent-escapes are decoded; .. climbs one folder but never
        // above the root, and . and empty parts are skipped, so ../text/ch1.xhtml#p3 from
        // OEBPS/nav/toc.xhtml gives OEBPS/text/ch1.xhtml.
        for (String part : Uri.decode(href.split("#")[0]).split("/")) {
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }
}
