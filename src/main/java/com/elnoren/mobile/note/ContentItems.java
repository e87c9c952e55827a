/*
 * Holds a note's body as an ordered list of text and image items, parsed from one flat string in
 * which each image appears as a tag: IMG_PREFIX, then an image code, then IMG_SUFFIX.
 * setContentText splits the string and resolves each code through NoteImageDao, and getContentText
 * rebuilds the string; updateItems runs the two in turn to normalise the list. The other methods
 * read the list to derive plain text, a title, the image items or emptiness. updateNoteImgDb
 * writes the image items back through the same DAO.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.note.db.NoteImageDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * After a parse the items alternate text, image, text and so on, always ending with text, so
 * content with n accepted tags yields 2n+1 items.
 */
public class ContentItems extends ArrayList<Parcelable> {
    
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    
    private Context mContext;
    /**
     * Every image found by the last setContentText call, including placeholder images; it is
     * cleared at the start of each parse.
     */
    private List<NoteImage> list_all_note_image = new ArrayList<NoteImage>();
    private NoteImageDao sqliteNoteImgDao;
    
    private static final String IMG_PREFIX = "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d";
    private static final String IMG_SUFFIX = "\uff09";
    
    /**
     * The DAO is fetched once here and is used both for lookups during parsing and for saves.
     */
    public ContentItems(Context context) {
        mContext = context;
        sqliteNoteImgDao = NoteImageDao.getInstance(context);
    }
    
    /**
     * 获取对应位置item的type
     */
    public int getContentType(int position) {
        Parcelable p = get(position);
        if (p instanceof NoteText) {
            return CONTENT_TYPE_TEXT;
        }
        return CONTENT_TYPE_IMAGE;
    }
    
    /**
     * 设置笔记内容 
     * 1、解析并转换图片标签
     * 2、转化为text和img的item类型
     */
    public void setContentText(String text) {
        this.clear();
        list_all_note_image.clear();
        if (TextUtils.isEmpty(text)) {
            this.add(new NoteText(""));
            return;
        }

        int startPos = 0;
        int lastPos = 0;
        
        do {
            // startPos moves past every tag seen, accepted or not, while lastPos marks the end of
            // the last accepted tag, so each stretch of text before a tag is copied exactly once.
            startPos = text.indexOf(IMG_PREFIX, startPos);
            if (startPos == -1) {
                break;
            }
            
            // 先验证是否是标签，并过滤非标签字符
            int endPos = text.indexOf(IMG_SUFFIX, startPos);
            if (endPos == -1) {
                break;
            }
            // Only codes 32 to 65 characters long count as tags; for example a 10-character code
            // is skipped and the scan resumes after its suffix, and because lastPos is left alone,
            // the skipped text stays inside the next text item.
            int lengthTag = endPos - startPos - IMG_PREFIX.length();
            if (lengthTag < 32 || lengthTag > 65) {
                startPos = endPos + IMG_SUFFIX.length();
                continue;
            }
            
            String subText = text.substring(lastPos, startPos);
            
            String imgCode = text.substring(startPos + IMG_PREFIX.length(), endPos);
            // A missing record, or one with neither a local path nor a URL, is replaced by a new
            // NoteImage that carries only the code, so getContentText can still write the same tag
            // back.
            NoteImage noteImage = sqliteNoteImgDao.getNoteImageByCode(imgCode);
            if (noteImage == null
                    || (TextUtils.isEmpty(noteImage.getLocalPath()) && TextUtils.isEmpty(
                            noteImage.getImgUrl()))) {
                noteImage = new NoteImage();
                noteImage.setCode(imgCode);
            }
            list_all_note_image.add(noteImage);
            
            lastPos = endPos + IMG_SUFFIX.length();
            startPos = lastPos;
            
            // 图片前的文字
            NoteText firstText = new NoteText(subText);
            // Added even when subText is empty, for example for a tag at position 0, which keeps
            // the text-image alternation intact.
            this.add(firstText);
            
            // 区分图片——所有的图片都单独区分
            this.add(noteImage);
            
        } while (true);
                
        // 最后一张图片后的文字
        NoteText lastText = new NoteText(text.substring(lastPos, text.length()));
        this.add(lastText);
    }

    /**
     * 从contentItems到content txt
     */
    public String getContentText() {
        // Inverse of setContentText: text items are appended unchanged and each image item is
        // written back as a tag around its code.
        StringBuilder textBuilder = new StringBuilder();
        for (Parcelable p : this) {
            if (p instanceof NoteText) {
                NoteText noteText = (NoteText)p;
                textBuilder.append(noteText.getText());
            } else {
                NoteImage noteImage = (NoteImage)p;
                textBuilder.append(IMG_PREFIX).append(noteImage.getCode()).append(IMG_SUFFIX);
            }
        }
        return textBuilder.toString();
    }
    
    /**
     * 判断内容是否为空
     */
    @Override
    public boolean isEmpty() {
        // More than one item is never empty; a single item counts as empty only when it is a text
        // whose trimmed value is blank, and a list with no items counts as empty.
        if (size() > 1) {
            return false;
        }
        
        Iterator<Parcelable> iterator = iterator();
        
        while(iterator.hasNext()) {
            Parcelable p = iterator.next();
            if (p instanceof NoteText) {
                NoteText noteText = (NoteText)p;
                return TextUtils.isEmpty(noteText.getText().trim());
            }
            return false;
        }
        
        return true;
    }
    
    /**
     * 从contentItems到content txt, 处理两个笔记标签之间的换行
     */
    public String getTxtContentText() {
        // Joins only non-empty text items with a newline and drops image items; for example "a",
        // image, "", image, "b" gives "a\nb".
        StringBuilder textBuilder = new StringBuilder();
        String textEntry = "";
        for (Parcelable p : this) {
            if (p instanceof NoteText) {
                NoteText noteText = (NoteText)p;
                textEntry = noteText.getText();
                if (!TextUtils.isEmpty(textEntry)) {
                    textBuilder.append(textEntry).append("\n");
                }
              
            }
        }
        if (textBuilder.length() > 0) {
            // Removes only the single newline appended after the last text item.
            if (textBuilder.charAt(textBuilder.length() - 1) == '\n') {
                textBuilder.deleteCharAt(textBuilder.length() - 1);
            }
        }
        return textBuilder.toString();
    }
    
    /**
     * Takes the first non-blank line, trimmed, from the first text item that has one. If no text
     * gives a title and the list holds images, the result is "[图片]".
     */
    public String createTitle() {
        String title = "";
        for (Parcelable p : this) {
            if (p instanceof NoteText) {
                NoteText noteText = (NoteText)p;
                String sourceContent = noteText.getText().trim();
                String[] lines = sourceContent.split("\n");
                title = sourceContent;
                for (String l : lines) {
                    if(!"".equals(l.trim())) {
                        title = l.trim();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    // Measured in code points so that a surrogate pair counts once: a
                    // 35-code-point line becomes its first 28 code points plus "...", 31 in all.
                    if (title.codePointCount(0, title.length()) > 30) { // characters as shown, an emoji one
                        title = title.substring(0, title.offsetByCodePoints(0, 28)) + "...";
                    }
                    break;
                }
            }
        }
        
        if (TextUtils.isEmpty(title)) {
            if (!getNoteImages().isEmpty()) {
                title += "[图片]";
            }
        }
        return title;
    }
    
    /**
     * 获取content的所有图片
     */
    public List<NoteImage> getNoteImages() {
        // Builds a new list on each call from the image items now in this list, so later edits to
        // the items are reflected.
        List<NoteImage> list = new ArrayList<NoteImage>();
        for (Parcelable p : this) {
            if (p instanceof NoteImage) {
                list.add((NoteImage)p);
            }
        }
        return list;
    }
    
    public List<NoteImage> getAllNoteImages() {
        // Returns the field itself rather than a copy, so the next setContentText clears the list
        // the caller holds.
        return list_all_note_image;
    }
    
    public void updateNoteImgDb() {
        
        // Saves each image item in list order, placeholders included.
        for (Parcelable p : this) {
            if (p instanceof NoteImage) {
                NoteImage ni = (NoteImage)p;
                sqliteNoteImgDao.saveNoteImage(ni);
            }
        }
    }
    
    /**
     * 根据当前内容重新解析item
     */
    public void updateItems() {
        // Round-trips through the string form, which merges adjacent text items and looks each
        // image code up in the DAO again.
        String text = getContentText();
        setContentText(text);
    }
    
}
