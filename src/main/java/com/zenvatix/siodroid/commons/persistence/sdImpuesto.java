package com.zenvatix.siodroid.commons.persistence;

/**
 * Tax record; percentages and group values are held as text.
 */
public class sdImpuesto {

    public String Codigo;
    public String Nombre;
    public String PorImpuesto;
    public String PorRecargo;
    public String PorFicheRepas;
    public String TIPO_IMPUESTO;
    public String IMPUESTO_LINEAL;
    public String CALCULO_IMPUESTO;
    public String ImpuestoGrupo_1;
    public String ImpuestoGrupo_2;
    public String ImpuestoGrupo_3;
    public String ImpuestoGrupo_4;
    public String ImpuestoGrupo_5;
    public String ImpuestoGrupo_6;
    public String ImpuestoGrupo_7;
    public String ImpuestoGrupo_8;
    public String ImpuestoGrupo_9;
    public String ImpuestoGrupo_10;
}
