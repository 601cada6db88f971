package com.zenvatix.siodroid.fiscalization.lib;

import com.zenvatix.siobase.common.pBasics;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds fiscal printer command frames as byte arrays. Nothing is sent from here. A builder
 * returns null, or a cancel frame, when it rejects its input.
 */
public class Hka {

    // Bytes de Control de Protocolo Fiscal
    private final static String TAG = "Hka";
    /**
     * These control bytes are public and mutable. Reassigning STX or ETX changes every frame and
     * what getLRC accepts as a frame.
     */
    public static Byte                STX                             = 0x02;     // "\2";
    public static Byte                ETX                             = 0x03;     // "\3";
    public static Byte                ENQ                             = 0x05;     // "\5";
    public static Byte                ACK                             = 0x06;     // "\6";
    public static Byte                NAK                             = 0x15;
    public static Byte                ETB                             = 0x17;
    public static Byte 				  SPT						      = 0x0A;
    public static Byte                STS1_TrainingWaiting            = 0x40;     // Modo Entrenamiento: En Espera
    public static Byte                STS1_TrainingWorkingFiscal      = 0x41;     // Modo Entrenamiento: Trabajando en Documento Fiscal
    public static Byte                STS1_TrainingWorkingNoFiscal    = 0x42;     // Modo Entrenamiento: Trabajando en Documento No Fiscal
    public static Byte                STS1_FiscalWaiting              = 0x60;     // Modo Fiscal: En Espera
    public static Byte                STS1_FiscalFullWaiting          = 0x68;     // Modo Fiscal Memoria Llena: En Espera
    public static Byte                STS1_FiscalWorkingFiscal        = 0x61;     // Modo Fiscal: Trabajando en Documento Fiscal
    public static Byte                STS1_FiscalFullWorkingFiscal    = 0x69;     // Modo Fiscal Memoria Llena: Trabajando en Documento Fiscal
    public static Byte                STS1_FiscalWorkingNoFiscal      = 0x62;     // Modo Fiscal: Trabajando en Documento No Fiscal
    public static Byte                STS1_FiscalFullWorkingNoFiscal  = 0x64;     // Modo Fiscal Memoria Llena: Trabajando en Documento No Fiscal
    public static Byte                STS2_Drawer                     = 0x08;     // Gaveta (bit 3)
    public static Byte                STS2_Paper                      = 0x41;
    public static Byte                STS2_MechanicPaper              = 0x42;
    public static Byte                STS2_MechanicNoPaper            = 0x43;
    public static Byte                STS2_Fiscal                     = 0x60;
    public static Byte                STS2_Memory                     = 0x64;
    public static Byte                STS2_MemoryFull                 = 0x6C;
    public static Byte                STS2_Ok                         = 0x40;
    public static Byte                STS2_FiscalMemoryFull                 = 0x48;


    // Métodos de Pagos
    public Map< Integer, String > getPaymentMethods() {
        // A new map is built on every call, so callers may modify the result.
        Map< Integer, String > payments = new HashMap< Integer, String >();
        payments.put( 1, "Efectivo" );
        payments.put( 2, "Cheque" );
        payments.put( 3, "Tarjeta de crédito" );
        payments.put( 4, "Tarjeta de débito" );
        payments.put( 5, "Tarjeta propia" );
        payments.put( 6, "Cupón" );
        payments.put( 7, "Otros 1" );
        payments.put( 8, "Otros 2" );
        payments.put( 9, "Otros 3" );
        payments.put( 10, "Otros 4" );
        payments.put( 11, "Nota de crédito" );
        return payments;
    }

    // Tipos de Documentos
    public Map< Character, String > getTypeDocuments() {
        Map< Character, String > typeDocuments = new HashMap< Character, String >();
        typeDocuments.put( '0', "Factura Para Consumidor Final" );
        typeDocuments.put( '1', "Factura con Crédito Fiscal" );
        typeDocuments.put( '2', "NC Para Consumidor Final" );
        typeDocuments.put( '3', "NC para Crédito Fiscal" );
        typeDocuments.put( '4', "Factura con Crédito Fiscal con Exoneración ITBIS" );
        typeDocuments.put( '5', "NC con Crédito Fiscal con Exoneración de ITBIS" );
        typeDocuments.put( '6', "Documento No Venta" );
        return typeDocuments;
    }

    // Impuestos (Anulación de Documentos)
    public Map< Integer, String > getCancelTaxes() {
        Map< Integer, String > cancelTaxes = new HashMap< Integer, String >();
        cancelTaxes.put( 0,  " " );
        cancelTaxes.put( 1, "¡" );
        cancelTaxes.put( 2, "¢" );
        cancelTaxes.put( 3, "£" );
        cancelTaxes.put( 4, "¤" );
        cancelTaxes.put( 5, "¥" );
        return cancelTaxes;
    }

    // Impuestos (Items de Documentos)
    public Map< Integer, String > getTaxes() {
        Map< Integer, String > taxes = new HashMap< Integer, String >();
        taxes.put( 0,  " " );
        taxes.put( 1,  "!" );
        taxes.put( 2,  "\"" );
        taxes.put( 3,  "#" );
        taxes.put( 4,  "$" );
        taxes.put( 5,  "%" );
        return taxes;
    }

    // Arma el comando completo: STX + comando + ETX + LRC
    public byte[] getFullCmd( String command ) {
        final Byte[] arrayBytes = convertToBinary( command );
        final ArrayList< Byte > result = new ArrayList<Byte>();
        result.add( STX );
        Collections.addAll( result, arrayBytes );
        result.add( ETX );
        // The LRC must be taken after ETX is appended and before the LRC byte itself is added,
        // because getLRC folds in the last element only when it equals ETX.
        final Byte LRC = getLRC( result );
        result.add( LRC );

        return toArray( result );
    }

    private byte[] toArray( final ArrayList< Byte > list ) {
        final int size = list.size();
        final byte[] array = new byte[ size ];
        // Unboxes each element, so a null element throws. getFullCmd only ever adds non-null
        // bytes.
        for ( int i = 0; i < size; i++ ) array[ i ] = list.get( i );
        return array;
    }

    /**
     * Returns the XOR of every byte after the leading STX up to and including a trailing ETX. STX
     * itself is never included. A null or empty list, or one that does not start with STX, gives
     * 0. Example: STX 'D' ETX is 0x02 0x44 0x03, so the LRC is 0x44 ^ 0x03 = 0x47.
     */
    public byte getLRC( final ArrayList< Byte > cmd ) {
        byte LRC = 0;

        if ( cmd != null && cmd.size() > 0 ) {
            final int until = cmd.size() -1;
            if ( cmd.get( 0 ).equals( STX ) )  {
                // The loop stops before the last index, so the final byte is counted only by the
                // ETX check below. Any other byte in that slot is left out of the LRC.
                for (int i = 1; i < until; i++ ) LRC = (byte) ( LRC ^ cmd.get( i ) );
                if ( cmd.get( until ).equals( ETX ) ) LRC = (byte) ( LRC ^ ETX );
            }
        }

        return LRC;
    }

    //Valida Bytes de Comando
    public Boolean isValidLRC( final ArrayList< Byte > command, final byte LRC ) {
        final byte validLRC = getLRC( command );
        return LRC == validLRC;
    }


    // Convierte un String a array de Byte
    private Byte [ ] convertToBinary( final String value ) {
        // Uses ISO-8859-1. Command letters such as "à", "á" or "¥" encode as one byte each, and the
        // LRC is computed over those bytes.
        final byte[] array = value.getBytes( Charset.forName( "ISO-8859-1" ) );
        Byte[] result = new Byte[array.length];
        for ( int i = 0; i < array.length; i++ )  result[ i ] = array[ i ];
        return result;
    }


    public byte[] getCmdStatus() { // Status Impresora Fiscal
        // The status request is the single ENQ byte, with no STX/ETX framing and no LRC.
        return new byte[] { ENQ };
    }

    /**
     * Formats a number as a zero-padded field of int_start + int_end characters. A null number is
     * treated as 0. The pattern keeps the decimals, and commas and dots are stripped. When the default
     * locale uses a comma as the decimal separator, 3.5 with (8,2) becomes "3,50", then "350",
     * then "0000000350". In a locale that uses a dot, the dot is stripped the same way and the
     * result is also "0000000350".
     */
    private String convertToString( final Float number, final int int_start, final int int_end ) { // Convertir a String
        final int size = int_start + int_end;
        String starts = null;
        if ( int_start > 1 ) {
            starts = new String( new char [ int_start -1 ] ).replace( '\0', '#' );
            starts +="0";
        }
        else starts = new String( new char [ int_start ] ).replace( '\0', '0' );

        if ( int_end > 0 ) {
            starts += ".";
            for( int i = 0; i < int_end; i++) {
                starts += "0";
            }
        }
        final DecimalFormat decimal_format = new DecimalFormat(starts);
        final String result = decimal_format.format( number == null ? new Float( 0 ) : number ).replace( ",", "" ).replace( ".", "" );

        // The width counts only digits. Output longer than the width is not truncated, and a minus
        // sign ends up after the padding zeros.
        return String.format( "%" + size + "s", result ).replace( " ", "0" );
    }


    public byte[] getCmdSetFlag( final int index, final int value ) { // "PJ"	Indica El Valor a Una Bandera de la Impresora Fiscal.
        String cmd = "", setFlagCmd = "PJ";

        // Both fields are sent as two digits, so index must be 0..59 and value 0..99, otherwise
        // null is returned. For example, index 5 and value 30 give "PJ0530".
        if ( index >= 0 && index <= 59 && value >= 0 && value <= 99 ) {
            cmd = setFlagCmd + String.format( "%02d", index ) + String.format( "%02d", value );
            return getFullCmd( cmd );
        }
        else return null;
    }

    public byte[] getCmdSetDate( final int days,  final int months, final int years ) { // "PG"	Indica la Fecha Actual de a la Impresora Fiscal
        // Each field is zero-padded to two digits with no range check. A value of 100 or more
        // widens the field and shifts the following fields.
        final String setDateCmd = "PG", cmd = setDateCmd + String.format( "%02d", days ) + String.format( "%02d", months ) + String.format( "%02d", years );
        return getFullCmd( cmd );
    }

    public byte[] getCmdSetTime( final int hours, final int minute, final int seconds ) { // "PF"	Indica la Hora Actual al Reloj de la Impresora Fiscal
        final String setTimeCmd = "PF", cmd = setTimeCmd + String.format( "%02d", hours ) + String.format( "%02d", minute ) + String.format( "%02d", seconds );
        return getFullCmd( cmd );
    }

    //Asigna Valor Impuestos
    public byte[ ] setCmdSetTaxes( final Float tasa1, final Float tasa2, final Float tasa3, final Float tasa4, final Float tasa5 ) { // "PT"	Asigna Valor Impuestos
        // Five rates, each formatted as a 2+2 field, joined by the separator "2".
        final String setTaxesCmd = "PT", f_sep ="2";
        return getFullCmd( setTaxesCmd + this.convertToString( tasa1, 2, 2 ) + f_sep + this.convertToString( tasa2, 2, 2 ) + f_sep + this.convertToString( tasa3, 2, 2 )
                + f_sep + this.convertToString( tasa4, 2, 2 ) + f_sep + this.convertToString( tasa5, 2, 2 ) );
    }

    public byte[ ] getCmdSaveTaxes( ) { // "Pt"	Almacena en Memoria Fiscal los Valores de los Impuestos
        final String saveTaxesCmd = "Pt";
        return getFullCmd( saveTaxesCmd );
    }

    public byte[] getCmdSetLawPercent ( final Float taxIncluded ) { // "PR"	Indica el Porcentaje de Impuesto sobre el Cual se Calcula el Valor Aproximado De Los Impuestos
        final String setLawPercentCmd = "PR";
        return getFullCmd( setLawPercentCmd + convertToString( taxIncluded, 2, 2 ) );
    }

    public byte[] getCmdSetHeaderFooter( final int row, final String msg ) { // "PH"	Recibe y Almacena los Textos de la Cabecera y el Pie
        final String setHeaderFooterCmd = "PH";
        // Accepts only rows 1..8 and 91..98. Any other row returns null.
        return ( row > 0 && row < 9 ) || ( row > 90 && row < 99 ) ?
                getFullCmd( setHeaderFooterCmd + String.format( "%02d", row ) + msg ) : null;
    }

    public byte[] getCmdSetTemporalMsg( final Boolean position, final String msg ) { // "c"	Establece un Mensaje Temporal
        // Messages longer than 20 characters return null. A position of true selects "U", false
        // selects "D".
        if ( msg.length() > 20 ) return null;
        final String setTemporalMsg = "c" + ( position ? "U" : "D" );
        return getFullCmd( setTemporalMsg + msg );
    }

    public byte[] getCmdSetStaticMsg( final String msg ) { // "PI"	Recibe y Almacena un Mensaje Estático
        final String setStaticMsg = "PI";
        return msg.length() > 50 ? null : getFullCmd( setStaticMsg + msg );
    }

    public byte[] getCmdActivateRotationStaticMsg() { //"b"	Activa la Rotación de Mensaje Temporal con el Mensaje Estático
        final String activateRotationStaticMsgCmd = "b";
        return this.getFullCmd( activateRotationStaticMsgCmd );
    }

    /**
     * Uses the same "PI" prefix as getCmdSetStaticMsg. Returns null unless document is 0..30, code
     * is exactly 5 characters and message is at most 40.
     */
    public byte[] getCmdSetCashier( final int document, final String code, final String message ) { // "PI"	Registra un Cajero, en la Impresora Fiscal
        String  setStaticMsg = "PI", cmd = "";
        if ( message.length() > 40 || code.length() != 5 || document < 0 || document > 30 ) return null;
        cmd = setStaticMsg + String.format( "%02d", document ) + code + message;
        return this.getFullCmd( cmd );
    }

    public byte[] getCmdPrintSchedule() { // "D"	Imprime o Muestra en Informe Fiscal las Tablas Impositivas de los IVA's
        final String printScheduleCmd = "D";
        return this.getFullCmd( printScheduleCmd );
    }

    public byte[ ] getCmdClientData( final Boolean nit, final String desc ) { // "i"	Recibe, Almacena y Cuando Procede Imprime los Datos Fiscales Cabecera del Cliente o Usuario.
        final String data_client_cmd = "i", f_sep = nit ? "S0" : "R0";
        // Descriptions longer than 40 characters return null. A nit flag of true sends "S0", false
        // sends "R0".
        return desc.length() > 40 ? null : this.getFullCmd( data_client_cmd + f_sep + desc );
    }

    public byte[] getCmdSetFiscalNumber( final String ncf ) { // "F"
        final String setFiscalNumberCmd = "F";
        // The NCF must be exactly 19 characters, otherwise null is returned.
        return ncf.length() != 19 ? null : this.getFullCmd( setFiscalNumberCmd + ncf );
    }

    public byte[] getCmdSetNcf( final String ncf ) { // "iF0"
        final String setNcfCmd = "iF0";
        return ncf.length() != 19 ? null : this.getFullCmd( setNcfCmd + ncf );
    }

    public byte[] getCmdSetClientData( final int row, final String name ) { // "i"	Recibe, Almacena y Cuando Procede Imprime los Datos Fiscales Cabecera del Cliente o Usuario.
        final String setClientDataCmd = "i0";
        // The row is sent as a single digit, hence 0..9. Names longer than 19 characters return
        // null.
        return name.length() > 19 || row < 0 || row > 9 ? null : this.getFullCmd( setClientDataCmd + String.valueOf( row ) + name );
    }

    // Abre o Cierra la Caja del Cajero
    public byte[] getCmdCashier( final Boolean type, final String code ) { // "5, 6"	Abre y Cierra Caja
        String cmd = null;
        byte[ ] result = null;
        // Opening requires a 5-character code. When closing, the code is never read, because the
        // length test is only evaluated when type is true. Close always sends just "6".
        if ( ! ( type == true && code.length() != 5 ) ){
            cmd = type ? "5" + code : "6";
            result = this.getFullCmd( cmd );
        }
        return result;
    }

    public byte[] getCmdOpenDocument( final int type ) { // "/"	Documento de Crédito Fiscal, Venta Simple o Nota de Crédito
        // No range check. A type above 9 writes more than one digit.
        final String cmd = "/" + String.valueOf( type );
        return this.getFullCmd( cmd );
    }

    public byte[] getCmdAddItem( // Agrega a un Documento Fiscal en Curso el Ítem Ingresado
                                 final int taxIndex, final Float price, final Float quantity, final String description, final String Code ) {
        String cmd = null;
        final Map< Integer, String > taxes = this.getTaxes();
        final String tax = taxes.get( taxIndex );

        // No command letter is used. The tax marker from getTaxes is the first byte. For a
        // taxIndex outside 0..5, the map returns null and string concatenation writes the text
        // "null" instead. The code has no length check, so its length shifts where the description
        // starts.
        cmd = tax + convertToString( price, 8, 2 ) + convertToString( quantity, 6, 2 ) + Code + description;
        return this.getFullCmd( cmd );
    }

    public byte[] getCmdDeleteItem() { // "k'
        final String deleteItemCmd = "k";
        return this.getFullCmd( deleteItemCmd );
    }

    public byte[] getCmdCancelItem( // Cancela en un Documento Fiscal el Ítem Ingresado
                                    final int taxIndex, final Float price, final Float quantity, final String description, final String Code ) {
        String cmd = null;
        final Map< Integer, String > taxes = getCancelTaxes();
        final String tax = taxes.get( taxIndex );
        // Price and quantity go through pBasics.round before being formatted as 8+2 and 6+2
        // fields. The leading marker comes from getCancelTaxes rather than getTaxes.
        cmd = tax + this.convertToString( pBasics.round( price, pBasics.pow( 10.0, 2.0 ) ), 8, 2 ) + this.convertToString( pBasics.round( quantity, pBasics.pow( 10.0, 2.0 ) ), 6, 2 )  + Code + description;
        return this.getFullCmd( cmd );
    }

    public byte[] getCmdCancel() { // "7"	Anula el Documento Fiscal
        final String cancelDocumentCmd = "7";
        return this.getFullCmd( cancelDocumentCmd );
    }

    public byte[] getCmdSubtotal( final int printing ) { // "3, 4"	Imprime o Muestra en Pantalla el Subtotal del Documento Fiscal
        final String subtotalCmd = ( printing == 3 || printing == 4 ) ? String.valueOf( printing ) : null;
        // Invalid input does not return null. It returns the getCmdCancel frame, so sending the
        // result voids the open document. The discount, non-fiscal document and font builders
        // below follow the same rule.
        return subtotalCmd != null ?  this.getFullCmd( subtotalCmd ) : this.getCmdCancel();
    }

    public byte[] getCmdDiscount( final Character pOperator, final Float value ) { // "p"	Aplica una Operación de Descuento o Recargo Porcentual a un Ítem en un Documento Fiscal.
        final String discountCmd = "p";
        String totalCmd = null;
        if ( pOperator == '+' || pOperator == '-' || pOperator == '#' || pOperator == '*' ) {
            totalCmd = discountCmd + pOperator + this.convertToString( value, 2, 2 );
        }
        return totalCmd != null ?  this.getFullCmd( totalCmd ) : this.getCmdCancel();
    }

    public byte[] getCmdDiscountAmount( final Character pOperator, final Float value ) { // "q"	Aplica una Operación de Descuento o Recargo de Monto a un Ítem en un Documento Fiscal.
        final String discountCmd = "q";
        String totalCmd = null;
        if ( pOperator == '+' || pOperator == '-' || pOperator == '#' || pOperator == '*' ) {
            totalCmd = discountCmd + pOperator + this.convertToString( value, 6, 2 );
        }
        return totalCmd != null ?  this.getFullCmd( totalCmd ) : this.getCmdCancel();
    }

    public byte[ ] getCmdDiscountBase( final Character pOperator, final Float value ) { // "r"	Aplica una Operación de Descuento o Recargo Porcentual a la Base del Documento Fiscal
        final String dataCmd = "r";
        String totalCmd = null;
        if ( pOperator == '+' || pOperator == '-' || pOperator == '#' || pOperator == '*' ) {
            totalCmd = dataCmd + pOperator + this.convertToString( value, 2, 2 );
        }
        return totalCmd != null ?  this.getFullCmd( totalCmd ) : this.getCmdCancel();
    }

    public byte[ ] getCmdActivateLawPercent( final Boolean status ) { // "l"	Ordena Discriminar Montos con Impuestos Incluidos, o Excluidos de Impuestos
        final String activateLawPercentCmd = "l" + (status ? String.valueOf( 1 ) : String.valueOf( 0 ));
        return this.getFullCmd( activateLawPercentCmd );
    }

    public byte[ ] getCmdTotal( final int way, final int option, final String comment, final Float value ) { // "1, 2"	Imprime o Indica en Pantalla, el Total de un Documento Fiscal
        String totalCmd = way + String.format( "%02d", option );
        // The amount field, 10+2, is added only when way is 2. Any other way sends just the way
        // and a two-digit option.
        if( way == 2 ) totalCmd += this.convertToString( value, 10, 2 );
        // El comentario solo se agrega si no supera los 40 caracteres
        if ( comment != null && comment.length() <= 40 ) totalCmd += comment;
        return this.getFullCmd( totalCmd );
    }

    public byte[] getCmdCancelPayment( final Boolean all, final int method, final String comment, final Float value ) { // "à, á"	Cancela o Anula la última Forma de Pago  e Imprime en el Documento
        // The "à" form takes no amount. The "á" form adds a 2+2 amount. A null comment is appended
        // as the text "null".
        final String cancelPaymentCmd = all ? "à" + String.format( "%02d", method ) + comment : "á" + String.format( "%02d", method ) + this.convertToString( value, 2, 2 ) + comment;
        return this.getFullCmd( cancelPaymentCmd );
    }

    public byte[] getCmdDonate( final Boolean all, final String comment, final Float value ) { // "112, 212, "	Imprime en el Documento, Forma de Pago
        // The payment method is fixed at 12 in both forms.
        final String donateCmd = all ? "112" + comment : "212" + this.convertToString( value, 2, 2 ) + comment;
        return this.getFullCmd( donateCmd );
    }

    public byte[] getCmdCancelDonate( final Boolean all, final String comment, final Float value ) { // "à12, á12"	Cancela o Anula la Forma de Pago  e Imprime en el Documento
        final String cancelDonateCmd = all ? "à12" + comment : "á12" + this.convertToString( value, 2, 2 ) + comment;
        return this.getFullCmd( cancelDonateCmd );
    }

    public byte[] getCmdComment( final String text ) { // "@"	Agrega un Texto no Fiscal al Documento en Curso
        final String commentCmd = "@";
        return this.getFullCmd( commentCmd + text );
    }

    public byte[ ] getCmdBarCode( final Boolean type, final String code ) { // "Y, y"	Recibe y Almacena o Almacena y Libera un Código de Barras para Imprimirlo
        // A type of true sends lowercase "y", false sends "Y".
        final String barCodeCmd =  type ? "y"+code : "Y"+code;
        return this.getFullCmd( barCodeCmd );
    }

    public byte[ ] getCmdDocumentNoFiscal( final Boolean close, final Character type, final String comment ) { // "8"	Imprime un Documento No Fiscal.
        String  cmd = null;
        final String documentNoFiscalCmd = "8";
        byte[ ] result = null;
        if ( type == '0' || type == '*' || type == '>' || type == '$' || type == '!'  || type == '¡' ) {
            // A close flag of true sends "81", false sends "80". Type must be one of the six
            // listed characters.
            cmd = close ? documentNoFiscalCmd + "1" + type + comment : documentNoFiscalCmd + "0" + type + comment;
            result = this.getFullCmd( cmd );
        }
        else result = this.getCmdCancel();
        return result;
    }

    public byte[ ] getCmdFont( final Character type, final String comment ) { // "¥"	Imprime un Documento No Fiscal con Formato
        String  cmd = null;
        final String fontCmd = "¥";
        byte[ ] result = null;
        if ( type == 'A' || type == 'B' || type == 'N' || type == 'S' || type == 'U' || type == 'I' || type == 'H'  || type == 'L' || type == 'W' || type == 'M' || type == 'R'  ) {
            // The type letter is enclosed between two "¥" bytes.
            cmd = fontCmd + type + fontCmd  + comment;
            result = this.getFullCmd( cmd );
        }
        else result = this.getCmdCancel();
        return result;
    }

    public byte[] getCmdCloseDocument() { // "199"	Cierra el Documento No Fiscal Abierto
        final String closeDocument = "199";
        return this.getFullCmd( closeDocument );
    }

    public byte[] getCmdOpenDrawer() { // "0"	Abrir Gaveta de la Impresora Fiscal
        final String openDrawerCmd = "0";
        return this.getFullCmd( openDrawerCmd );
    }

    public byte[ ] getCmdOpenDrawer( final Boolean entry, final int mode, final Float value ) { // "9"	Registra Entradas/Salidas Del Efectivo de la Caja Registradora
        // A true entry flag sends 1, false sends 0. Mode is written as is, followed by a 10+2
        // amount.
        final String openDrawerCmd = "9" + (entry ? 1 : 0);
        return this.getFullCmd( openDrawerCmd + String.valueOf( mode ) + this.convertToString( value, 10, 2 ) );
    }

    public byte[] getCmdCloseDrawer() { // "t"	Cerrar GaveTa
        final String closeDrawerCmd = "t";
        return this.getFullCmd( closeDrawerCmd );
    }

    public byte[] getCmdZReport( final Boolean reduce ) { // "I0Z"	Imprime Cierre de Jornada Fiscal más Informe de Factura de Jornada
        // A reduce flag of true appends 1, false appends 0. The other reports below follow the
        // same rule.
        final String zReportCmd = "I0Z" + (reduce ? 1 : 0);
        return this.getFullCmd( zReportCmd );
    }

    public byte[] getCmdXReport( final Boolean reduce ) { // "I0X"	Imprime Informe de Factura de Jornada
        final String xReportCmd = "I0X"  + (reduce ? 1 : 0);
        return this.getFullCmd( xReportCmd );
    }

    public byte[] getCmdZ2Report( final Boolean reduce ) { // "I1Z"	Imprime Cierre Jornada No Fiscal
        final String z2ReportCmd = "I1Z"  + (reduce ? 1 : 0);
        return this.getFullCmd( z2ReportCmd );
    }

    public byte[] getCmdX2Report( final Boolean reduce ) { // "I1X"	Imprime Informe de Cajero
        final String x2ReportCmd = "I1X"  + (reduce ? 1 : 0);
        return this.getFullCmd( x2ReportCmd );
    }

    public byte[] getCmdDeleteAmounts() { // "X1X"	Eliminar los Montos de Entrada o Salida de Caja en la Impresora Fiscal
        final String deleteAmountsCmd = "X1X";
        return this.getFullCmd( deleteAmountsCmd );
    }

    public byte[] getCmdZReportHistory( final Boolean printable, final int option, final Character flag, final String f_init, final String f_final ) { // "I, U"	Imprime o U Informe de Cierres de Jornada Fiscal por medio de la Fecha de Cierre
        String cmd = null;
        final String report = printable ? "I" : "U";
        byte[ ] result = null;

        if ( ( option == 2 || option == 3 ) && ( flag == 'A' || flag == 'S' || flag == 'M' || flag == 'T' ) && f_init.length() == 6 && f_final.length() == 6 ) {
            // Layout: report letter ("I" when printable, "U" otherwise), option, flag, start, end.
            cmd = report + option + flag + f_init + f_final;
            result = this.getFullCmd( cmd );
        }
        return result;
    }

    public byte[] getCmdZReprintDocument( final Boolean printable, final Character type, final String f_init, final String f_final ) { // "R"	Reimprime Documentos desde/hasta
        String  reprintDocumentCmd = "R";
        byte[ ] result = null;
        // When printable is false, only "RU" is sent, and type and dates are ignored.
        if ( printable == false ) {
            reprintDocumentCmd += "U";
            result = this.getFullCmd( reprintDocumentCmd );
        }
        else if ( type == 'Z' || type == 'z' || f_init.length() == 6 || f_final.length() == 6 ) {
            // Layout: "R", type, "0", start, "0", end.
            result = this.getFullCmd( reprintDocumentCmd + type + "0"  + f_init +  "0" + f_final );
        }
        return result;
    }

    public byte[ ] getCmdUZReport( final Boolean printable ) { // "U0Z, U1Z"	Imprime Cierre de Jornada Fiscal o Informe de Factura de Jornada, desde/hasta cierre
        String uZReportCmd = "U0Z";
        byte[ ] result;
        // When printable is true, "U0Z" is sent, otherwise "U1Z".
        if ( printable ) result = this.getFullCmd( uZReportCmd );
        else result = this.getFullCmd( (uZReportCmd = "U1Z") );
        return result;
    }

    public byte[] getCmdUXReport( final Boolean printable ) {
        String uXReportCmd = "U0X";
        byte[] result;
        if ( printable ) result = this.getFullCmd( uXReportCmd);
        else result = this.getFullCmd( (uXReportCmd = "U1X")  );
        return result;
    }

    public byte[] getCmdUXReport( final int option ) { // "U0X2-5" // Imprime Informe de Factura de Jornada de Bandas
        final String uXReportCmd = "U0X";
        byte[ ] result = null;
        // Only options 2..5 produce a frame, sent as one digit. Any other option returns null.
        if ( option >= 2 && option <= 5 ) {
            result =  this.getFullCmd( uXReportCmd + String.valueOf( option ) );
        }
        return result;
    }

}
