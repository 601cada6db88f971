/*
 * Keeps localized labels as an ordered list of key/value items and looks up a key by linear
 * search. getLanguage deserializes a mapper from an application asset with Java object streams and
 * falls back to an empty mapper on any failure.
 */
package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class LocalizeLabelMapper extends ArrayList<LocalizeLabelItem> {

    private String m_Language = null;

    public String getLanguage() {
        return m_Language;
    }

    public void add(String key, String value) {
        super.add(new LocalizeLabelItem(key, value));
    }

    @Override
    public boolean add(LocalizeLabelItem item) {
        return super.add(item);
    }


    /**
     * Returns the first index whose key equals the given one, or -1; with duplicate keys the
     * earlier item wins.
     */
    private int getIndex(String key) {
        int index = -1;

        for (int cont = 0; cont < size(); cont++) {
            if (get(cont).key.equals(key)) {
                index = cont;
                break;
            }
        }

        return index;
    }

    public String getValue(String key) {
        int index = getIndex(key);

        return (index == -1) ? null : get(index).value;
    }

    public static LocalizeLabelMapper getLanguage(String path, String language) {
        LocalizeLabelMapper result;

        // A null path means a bare name: (null, "en") opens "en.xml", while ("lang", "en") opens
        // "lang/en.xml".
        String file = ((path != null) ? path + "/" : "") + language + ".xml";
        result = Load(file);
        if (result == null) {
            result = new LocalizeLabelMapper();
        }
        // Set after loading, so it replaces any language the serialized object carried and also
        // fills in the empty fallback.
        result.m_Language = language;
        return result;
    }

    public void saveLanguage(String path, String language) {
        m_Language = language;

        Save(path + "\\" + language + ".xml");

    }

    public void Save(String fileName) {

    }

    private static LocalizeLabelMapper Load(String fileName) {
        LocalizeLabelMapper res = null;
        InputStream ifs = null;

        // Each failure is printed and swallowed: a missing asset returns null at once, and a bad
        // stream or unreadable object leaves res null.
        try {
            ifs = cComponentsCommon.context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ifs == null) {
            return null;
        }

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(ifs);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (ois != null) {
                res = (LocalizeLabelMapper) ois.readObject();
            }
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            ifs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;

    }
}
