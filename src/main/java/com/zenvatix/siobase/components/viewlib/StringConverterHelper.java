/*
 * Replaces or removes characters in strings through one table of char substitutions shared by the
 * whole process. Init parses an XML stream with CharMapper.getCharMapper into the static m_Mapper,
 * and does so once. Convert then runs each CharConvert.ApplyReplace over a string in table order
 * and strips one further char; if Init has not loaded a table, it returns the string unchanged.
 * Create builds a table in code, and CharMapper.Save writes it as XML to app-private storage in
 * the layout that getCharMapper parses.
 */
package com.zenvatix.siobase.components.viewlib;

import android.content.Context;

import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class StringConverterHelper implements Serializable {

    //region "Atributos"

    private static CharMapper m_Mapper = null;

    //endregion

    //region "Public"

    public void Create() {
        // Every entry maps its char to an empty array. Once that table is saved and loaded, these
        // letters and the degree sign are deleted from converted strings rather than substituted.
        CharMapper map = new CharMapper();
        map.add('ñ', new char[]{});
        map.add('Ñ', new char[]{});
        map.add('è', new char[]{});
        map.add('é', new char[]{});
        map.add('ì', new char[]{});
        map.add('í', new char[]{});
        map.add('ù', new char[]{});
        map.add('ú', new char[]{});
        map.add('à', new char[]{});
        map.add('á', new char[]{});
        map.add('ò', new char[]{});
        map.add('ó', new char[]{});
        map.add('È', new char[]{});
        map.add('É', new char[]{});
        map.add('Ì', new char[]{});
        map.add('Í', new char[]{});
        map.add('Ù', new char[]{});
        map.add('Ú', new char[]{});
        map.add('À', new char[]{});
        map.add('Á', new char[]{});
        map.add('Ò', new char[]{});
        map.add('Ó', new char[]{});
        map.add('°', new char[]{});
        // Save writes to the app's private files directory, not to assets, and the name is
        // relative to that directory.
        map.Save("AInternationalChars.xml");
    }

    public static void Init(InputStream stream) {
        // Only the first call, while m_Mapper is unset, loads a table; later calls ignore their
        // stream. CharMapper is an inner class, so an enclosing StringConverterHelper instance is
        // needed to create it.
        if (m_Mapper == null)
            m_Mapper = new StringConverterHelper().new CharMapper().getCharMapper(stream);
    }

    public static String Convert(String s) {
        // Before Init has loaded a table the input comes back as is, so callers can convert at any
        // point during startup.
        return m_Mapper != null ? m_Mapper.ApplyReplace(s) : s;
    }


    //endregion

    public class CharMapper extends ArrayList<CharConvert> implements Serializable {
        public void add(char origChar, char[] internationalChar) {
            super.add(new CharConvert(origChar, internationalChar));
        }

        public boolean add(CharConvert obj) {
            return super.add(obj);
        }

        /**
         * Entries run in list order on the running result, so an entry also acts on characters put
         * in by earlier entries. For example, with ñ→n listed before n→m, an ñ ends up as m.
         */
        public String ApplyReplace(String s) {
            String ret = s;
            for (CharConvert conv : this)
                ret = conv.ApplyReplace(ret);
            //elimina el caracter unicode #20AC
            return ret.replace(Character.toString((char) 8364), new String(new char[]{}));
        }

        public CharMapper getCharMapper(InputStream stream) {

            CharMapper mapper = new CharMapper();

            SAXBuilder builder = new SAXBuilder();
            Document template = null;
            try {
                template = builder.build(stream);
            } catch (JDOMException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each child of the root is read as one entry, whatever its tag. It must have an
            // OrigChar child and an InternationalChar child, and both hold decimal char codes.
            for (Object node : template.getRootElement().getChildren()) {
                Element el = (Element) node;
                String valor = el.getChild("OrigChar").getValue();
                CharConvert cv = new CharConvert();

                // Traced: 241 becomes -15, the byte cast keeps -15, and masking with 0xff gives
                // 241 again. So codes 0 to 255 come out unchanged, and larger codes keep only
                // their low 8 bits: 300 gives 44.
                int code = Integer.valueOf(valor);

                if (code >= 128)
                    code = code - 256;

                char origByte = (char) ((byte) code & 0xff);

                cv.OrigChar = origByte;

                Element internationalElement = el.getChild("InternationalChar");

                // A scratch buffer of ten slots, so an entry can carry at most ten replacement
                // chars. The copy below trims it to the number actually read.
                char[] internationalBytes = new char[10];

                int count = 0;
                for (Object item : internationalElement.getChildren()) {
                    int itemCode = Integer.valueOf(((Element) item).getValue());
                    if (itemCode >= 128)
                        itemCode = itemCode - 256;

                    char intlByte = (char) ((byte) itemCode & 0xff);
                    internationalBytes[count] = intlByte;
                    count++;
                }

                // An InternationalChar element with no children gives an empty array, which makes
                // the entry delete OrigChar.
                cv.InternationalChar = new char[count];
                for (int loop = 0; loop < count; loop++)
                    cv.InternationalChar[loop] = internationalBytes[loop];

                mapper.add(cv);

            }

            return mapper;

        }

        public void Save(String filename) {

            FileOutputStream filestream = null;
            try {
                // MODE_PRIVATE replaces any existing file with the same name.
                filestream = cComponentsCommon.context.openFileOutput(filename, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                writeObject(filestream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                filestream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Writes the XML that getCharMapper reads: one CharConvert per entry, chars as their codes
        private synchronized void writeObject(OutputStream s) throws IOException {
            Element root = new Element("CharMapper");

            // write out the elements
            for (int i = 0; i < size(); i++) {
                Element internationalElement = new Element("InternationalChar");
                for (char c : this.get(i).InternationalChar)
                    internationalElement.addContent(new Element("char").setText(String.valueOf((int) c)));
                root.addContent(new Element("CharConvert").addContent(new Element("OrigChar").setText(String.valueOf((int) this.get(i).OrigChar))).addContent(internationalElement));
            }
            new XMLOutputter().output(new Document(root), s);
        }

    }

    /**
     * One substitution: each occurrence of OrigChar becomes the chars of InternationalChar, in
     * order.
     */
    public class CharConvert implements Serializable {
        public char OrigChar;
        public char[] InternationalChar;

        public CharConvert() {
        }

        public CharConvert(char origChar, char[] internationalChar) {
            OrigChar = origChar;
            InternationalChar = internationalChar;
        }

        public String toString() {
            String s = "Convert: " + OrigChar + " = ";
            for (int i = 0; i < InternationalChar.length; i++)
                s = s + Character.toString(InternationalChar[i]) + " ";
            return s;
        }

        public String ApplyReplace(String s) {
            char c = OrigChar;
            // An empty InternationalChar gives an empty replacement string, so every occurrence of
            // OrigChar is removed.
            return s.replace(Character.toString(OrigChar), new String(InternationalChar));
        }
    }
}
