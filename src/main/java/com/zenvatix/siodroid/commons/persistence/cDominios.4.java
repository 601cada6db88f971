package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pEnum.DataDomainAlign;
import com.zenvatix.siobase.common.pEnum.DataDomainInfoKind;
import com.zenvatix.siobase.common.pEnum.DataDomainKind;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpKindEnum;
import com.zenvatix.siobase.common.pEnum.gsDataDomainLookUpValueStatEnum;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;

/**
 * Private static helpers that each build one static lookup domain (kitchen printers,
 * stock control, printer media, returns, forced modifiers and supplements, demo state
 * and tax types) and add it to the shared domain collection.
 */
public class cDominios {

    /**
     * Each Create_Domain_* method builds a new domain and appends it to
     * gsCommonDomains.DomainCollection. It does not check for an existing id, so calling a method
     * twice adds a second domain with the same id.
     */
    private static void Create_Domain_Cocina3() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA3");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // Both entries carry the same display text, so only the key and the stat flag tell them
        // apart. Kitchen printer domains 3 to 6 all follow this pattern.
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 3", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 3", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        // In every method here the lookup name repeats the domain id, so change both together.
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA3");
        // Keys and display texts are read from the columns named "Key" and "Value", and every
        // domain in this class uses these same two names.
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        // The domain is added only after every setting above, so it is fully configured by the
        // time it enters the shared collection.
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Cocina4() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA4");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 4", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA4");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Cocina5() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA5");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 5", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 5", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA5");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Cocina6() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_COCINA6");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("A", "Impresora de Cocina 6", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("I", "Impresora de Cocina 6", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_COCINA6");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_ControlaStock() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_CONTROLASTOCK");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // "S" is created first and is the entry flagged True. The domains for returns, forced
        // modifiers, forced supplements and tax-included rates use the same "S"/"N" keys, with "S"
        // flagged True.
        gDomain.getDomain_Lookup().CreateValue("S", "Controla Stock", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Controla Stock", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_CONTROLASTOCK");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_MediosImpresora() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_MEDIOS_IMPRESORA");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        // Translation is switched off here because the display texts are two-digit numbers, not
        // words.
        gDomain.setMustBeTranstated(false);
        gDomain.setDomain_FieldSize(20);
        // No entry in this domain is flagged True, unlike the other domains here, where the first
        // entry is. Each key is one digit and its display is that digit zero-padded to two places;
        // for example, "7" shows as "07".
        gDomain.getDomain_Lookup().CreateValue("0", "00", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("1", "01", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("2", "02", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "03", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("4", "04", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("5", "05", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("6", "06", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("7", "07", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("8", "08", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("9", "09", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_MEDIOS_IMPRESORA");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Devolucion() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DEVOLUCION");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Permite Devolución", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Permite Devolución", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_DEVOLUCION");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_FuerzaModificadores() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FUERZAMODIFICADORES");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Forzar Modificadores", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Forzar Modificadores", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_FUERZAMODIFICADORES");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_FuerzaSuplementos() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_FUERZASUPLEMENTOS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("S", "Forzar Suplementos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "No Forzar Suplementos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_FUERZASUPLEMENTOS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Iva_Tarifas() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_IVA_TARIFAS");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // The keys are the strings "1" and "2", not numbers, because this domain's info kind is
        // String.
        gDomain.getDomain_Lookup().CreateValue("1", "Impuesto 1", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Impuesto 2", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_IVA_TARIFAS");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        // Only this domain and DM_DEMO call AttachBinding. Both call it after the lookup name and
        // source columns are set and before the domain is added to the shared collection, so keep
        // that order if the setup lines above change.
        gDomain.getDomain_Lookup().AttachBinding();
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Demo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_DEMO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        // Field size is 1 rather than 20 because both keys, "L" and "D", are a single character.
        gDomain.setDomain_FieldSize(1);
        gDomain.getDomain_Lookup().CreateValue("L", "Licenciado", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("D", "Demo", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_DEMO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        // As in DM_IVA_TARIFAS, AttachBinding runs once the lookup is fully configured and before
        // the domain is added.
        gDomain.getDomain_Lookup().AttachBinding();
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * This domain uses the same keys "1" and "2" as DM_TIPO_IMPUESTO_ENT_SINRECARGO, so a stored
     * value means the same in both. It only adds key "3".
     */
    private static void Create_Domain_TipoImpuestoEntidades_ConRecargo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // Key "1" is created first and is the only entry flagged True. Keys "2" and "3" are
        // flagged False.
        gDomain.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Exento impuestos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("3", "Impuestos y recargos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_CONRECARGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    /**
     * The keys and texts match the first two entries of DM_TIPO_IMPUESTO_ENT_CONRECARGO. Keep them
     * aligned whenever either one changes.
     */
    private static void Create_Domain_TipoImpuestoEntidades_SinRecargo() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        gDomain.getDomain_Lookup().CreateValue("1", "Aplicar impuestos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("2", "Exento impuestos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_ENT_SINRECARGO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_Tarifa_Impuesto_Incluido() {
        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_TARIFA_IMPUESTO_INCLUIDO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // "S" means taxes are included in the rate and "N" means they are added on top. The keys
        // follow the same "S"/"N" convention as the other yes/no domains.
        gDomain.getDomain_Lookup().CreateValue("S", "Impuestos incluidos", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("N", "Impuestos añadidos", gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TARIFA_IMPUESTO_INCLUIDO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
    private static void Create_Domain_ImpuestosCalculo() {
        gsDataDomain gDomain = new gsDataDomain();
        // The domain id is DM_TIPO_IMPUESTO_CALCULO and does not follow the method name. Other
        // code has to find it by this id.
        gDomain.setDomain_Id("DM_TIPO_IMPUESTO_CALCULO");
        gDomain.setDomain_Align(DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(DataDomainInfoKind.String);
        gDomain.setDomain_Kind(DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(true);
        gDomain.setDomain_FieldSize(20);
        // This domain has a single entry, so its list offers only one choice, and that choice is
        // flagged True.
        gDomain.getDomain_Lookup().CreateValue("B", "Misma base", gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().setLookupKind(gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_TIPO_IMPUESTO_CALCULO");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");
        gsCommonDomains.DomainCollection.add(gDomain);
    }
}
