package com.zenvatix.siobase.components.viewlib;

import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

/**
 * Realiza la traduccion de labels generando un array con la clave y el valor
 * @see ArrayList
 * <p/>
 * <p/>
 * Las clave son los identificadores de los labels.
 *
 * @see LocalizeLabelItem
 */

public class LocalizeLabelMapper extends ArrayList<LocalizeLabelItem> {

    //region "Atributos"
    private String m_Language = null;
    //endregion

    public LocalizeLabelMapper() {
        super();
    }

    //region "Public"
    public String getLanguage() {
        return m_Language;
    }
    //endregion

    //region "Metodos de ArrayList"

    /**
     * Añade un nuevo valor al array
     * @param key clave
     * @param value valor
     */
    public void add(String key, String value) {
        super.add(new LocalizeLabelItem(key, value));
    }

    /**
     * Añade a un objecto al array
     * @param obj objeto a añadir
     * @return true si se ha añadido
     */
    public boolean add(LocalizeLabelItem obj) {
        return super.add(obj);
    }

    //endregion

    //region "Privadas"

    private int getIndex(String key) {
        int r = -1;
        for (int i = 0; i < this.size(); i++)
            if (this.get(i).key.equals(key)) {
                r = i;
                break;
            }
        return r;
    }
    //endregion

    //region "Public"

    /**
     * Obtiene el valor de una clave del array
     * @param key clave
     * @return valor
     */
    public String getValue(String key) {
        int idx = getIndex(key);
        return idx == -1 ? null : this.get(idx).value;
    }

    /**
     * Obtiene un array abstracto de un idioma tipo objeto {@link LocalizeLabelMapper}
     * @param path la ruta
     * @param language el idioma
     * @return un objeto del tipo {@link LocalizeLabelMapper}
     */
    public static LocalizeLabelMapper getLanguage(String path, String language) {
        String filename = (path != null ? path + "/" : "") + language + ".xml";
        LocalizeLabelMapper mapper = Load(filename);
        if (mapper == null) mapper = new LocalizeLabelMapper();
        mapper.m_Language = language;
        return mapper;
    }

    /**
     * Asigna el idioma y llama a {@link #Save(String)} con el nombre del archivo XML
     * @param path la ruta
     * @param language el idioma
     */
    public void saveLanguage(String path, String language) {
        this.m_Language = language;
        Save(path + "\\" + language + ".xml");
    }
    //endregion

    //region "Metodos estaticos"

    private static LocalizeLabelMapper Load(String filename) {

        LocalizeLabelMapper mapper = null;

        InputStream file = null;
        try {
            file = cComponentsCommon.context.getAssets().open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file == null) return null;

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(file);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (ois != null) mapper = (LocalizeLabelMapper) ois.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mapper;

    }

    public void Save(String filename) {
        // Sin implementacion
    }

    //endregion

}
