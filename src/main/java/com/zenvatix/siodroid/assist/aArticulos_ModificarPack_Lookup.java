/*
 * Lookup row holding a code and a name, ordered by code both through its natural ordering and
 * through the static comparator, so sorting with either gives the same order.
 */
package com.zenvatix.siodroid.assist;

import java.util.Comparator;

public class aArticulos_ModificarPack_Lookup implements Comparable<aArticulos_ModificarPack_Lookup>  {

    /**
     * Compares the codigo fields with String.compareTo, case-sensitive; a null codigo on either
     * item throws NullPointerException.
     */
    public static Comparator<aArticulos_ModificarPack_Lookup> aArticulos_ModificarPack_Lookup_Comparator = new Comparator<aArticulos_ModificarPack_Lookup>() {
        public int compare(aArticulos_ModificarPack_Lookup item, aArticulos_ModificarPack_Lookup anotherItem) {
            String valor1 = item.codigo;
            String valor2 = anotherItem.codigo;
            return valor1.compareTo(valor2);
        }
    };

    private String codigo;
    public String getCodigo(){
        return this.codigo;
    }
    public void setCodigo(String value){
        this.codigo=value;
    }

    private String nombre;
    public String getNombre(){
        return this.nombre;
    }
    public void setNombre(String value){
        this.nombre =value;
    }

    @Override
    public int compareTo(aArticulos_ModificarPack_Lookup anotherItem) {
        // Only a null argument fails this check, so null gets ClassCastException instead of
        // NullPointerException.
        if (!(anotherItem instanceof aArticulos_ModificarPack_Lookup))
            throw new ClassCastException("A aArticulos_ModificarPack_Lookup object expected.");
        String anotherItemLinea = ((aArticulos_ModificarPack_Lookup) anotherItem).getCodigo();
        return this.getCodigo().compareTo(anotherItemLinea);
    }
}
