package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import java.util.ArrayList;

public class cTicket {

    public static gsGenericDataSource gds_Usuarios;
    public static gsGenericDataSource gds_Zonas;

    public static String GetEmpresaExtended() {
        String resultado = "";
        gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setIsReadOnly(true);
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

        if (CurrentEmpresa.getCount() > 0) {
            CurrentEmpresa.moveToFirst();

            resultado = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")) + "\r\n\r\n" +

                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")) + "\r\n" +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")) + " \u00b7 " +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")) + "\r\n" +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")) + "\r\n\r\n";

        }

        if (gds_Empresa != null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        return resultado;
    }

    public static String GetEmpresaDireccion() {
        String resultado = "";
        gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setIsReadOnly(true);
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

        if (CurrentEmpresa.getCount() > 0) {
            CurrentEmpresa.moveToFirst();

            resultado = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")) + " \u00b7 " +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")) + " \u00b7 " +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));

        }

        if (gds_Empresa != null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        return resultado;
    }

    public static boolean GetArticuloModificadoresObligatorios(String codigo) {
        boolean FAV = false;
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            if (pBasics.isEquals(gds_Articulos.GetCursor().getString("FuerzaModificadores"), "S")) {
                FAV = true;
            }
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return FAV;
    }

    public static boolean GetArticuloSuplementosObligatorios(String codigo) {
        boolean FAV = false;
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            if (pBasics.isEquals(gds_Articulos.GetCursor().getString("FuerzaSuplementos"), "S")) {
                FAV = true;
            }
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return FAV;
    }

    public static ContentValues SetArticuloActivarFavorito(String codigo) {
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

            RR.put("Favorito", "S");

            gds_Articulos.Modify("tm_Articulos", RR, "Codigo=?", new String[]{pBasics.Normalize(codigo)});
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return RR;
    }

    public static ContentValues SetArticuloDesactivarFavorito(String codigo) {
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

            RR.put("Favorito", "N");

            gds_Articulos.Modify("tm_Articulos", RR, "Codigo=?", new String[]{pBasics.Normalize(codigo)});
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return RR;
    }

    public static ContentValues SetArticuloUVendidas(String codigo, Float unidades) {
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

            Float actual = 0f;
            if (RR.getAsLong("UVendidas") == null) {
                actual = 0f;
            } else {
                actual = RR.getAsFloat("UVendidas");
            }
            actual += unidades;

            RR.put("UVendidas", actual);

            gds_Articulos.Modify("tm_Articulos", RR, "Codigo=?", new String[]{pBasics.Normalize(codigo)});
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return RR;
    }

    public static ContentValues GetClienteByTarjeta(String tarjeta) {
        gsGenericDataSource gds_Clientes = new gsGenericDataSource(null);
        gds_Clientes.setIsReadOnly(true);
        gds_Clientes.setConnectionId("main");
        gds_Clientes.setQuery("SELECT * FROM tm_Clientes where CodigoTarjeta = '" + pBasics.Normalize(tarjeta) + "'");
        gds_Clientes.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Clientes.GetCursor().getCursor().getCount() > 0) {
            gds_Clientes.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Clientes.GetCursor().getCursor());

        }
        gds_Clientes.CloseDataConnection();
        gds_Clientes.Destroy();
        return RR;
    }

    public static ContentValues GetTarifaByCodigo(String codigo) {
        gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
        gds_Tarifas.setIsReadOnly(true);
        gds_Tarifas.setConnectionId("main");
        gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Tarifas.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Tarifas.GetCursor().getCursor().getCount() > 0) {
            gds_Tarifas.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Tarifas.GetCursor().getCursor());

        }
        gds_Tarifas.CloseDataConnection();
        gds_Tarifas.Destroy();
        return RR;
    }

    public static ContentValues GetTarifaByZona(String codigo) {
        ContentValues CV = null;
        if (pBasics.isNotNullAndEmpty(codigo)) {
            gsGenericDataSource gds_Zonas = new gsGenericDataSource(null);
            gds_Zonas.setIsReadOnly(true);
            gds_Zonas.setConnectionId("main");
            gds_Zonas.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(codigo) + "'");
            gds_Zonas.ActivateDataConnection(false);
            String TARIFA = "";
            if (gds_Zonas.GetCursor().getCursor().getCount() > 0) {
                gds_Zonas.GetCursor().moveToFirst();


                TARIFA = gds_Zonas.GetCursor().getString("Tarifa");
            }
            gds_Zonas.CloseDataConnection();
            gds_Zonas.Destroy();
            CV = GetTarifaByCodigo(TARIFA);
        } else {
            String AA = gsConfigData.GetConfig("CLNT", "TARIFAPORDEFECTO");
            if (pBasics.isNotNullAndEmpty(AA)) {
                CV = GetTarifaByCodigo(AA);
            } else {

                gsGenericDataSource gds_Zonas = new gsGenericDataSource(null);
                gds_Zonas.setIsReadOnly(true);
                gds_Zonas.setConnectionId("main");
                gds_Zonas.setQuery("SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Codigo");
                gds_Zonas.ActivateDataConnection(false);
                CV = null;
                if (gds_Zonas.GetCursor().getCursor().getCount() > 0) {
                    gds_Zonas.GetCursor().moveToFirst();
                    CV = pBasics.getRecord(gds_Zonas.GetCursor().getCursor());
                }
                gds_Zonas.CloseDataConnection();
                gds_Zonas.Destroy();

            }
        }
        return CV;
    }

    public static ContentValues GetDescuentoByCodigo(String codigo) {
        gsGenericDataSource gds_Descuentos = new gsGenericDataSource(null);
        gds_Descuentos.setIsReadOnly(true);
        gds_Descuentos.setConnectionId("main");
        gds_Descuentos.setQuery("SELECT * FROM tm_Descuentos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Descuentos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Descuentos.GetCursor().getCursor().getCount() > 0) {
            gds_Descuentos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Descuentos.GetCursor().getCursor());

        }
        gds_Descuentos.CloseDataConnection();
        gds_Descuentos.Destroy();
        return RR;
    }

    public static ContentValues GetImpuestoByCodigo(String codigo) {
        gsGenericDataSource gds_Impuestos = new gsGenericDataSource(null);
        gds_Impuestos.setIsReadOnly(true);
        gds_Impuestos.setConnectionId("main");
        gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Impuestos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Impuestos.GetCursor().getCursor().getCount() > 0) {
            gds_Impuestos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Impuestos.GetCursor().getCursor());

        }
        gds_Impuestos.CloseDataConnection();
        gds_Impuestos.Destroy();
        return RR;
    }

    public static String GetNombreImpuesto(String codigo) {
        ContentValues CV = GetImpuestoByCodigo(codigo);
        if (CV != null)
            return CV.getAsString("Nombre");
        else
            return "";
    }

    public static ContentValues GetMedioPagoByCodigo(String codigo) {
        gsGenericDataSource gds_MediosPago = new gsGenericDataSource(null);
        gds_MediosPago.setIsReadOnly(true);
        gds_MediosPago.setConnectionId("main");
        gds_MediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_MediosPago.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_MediosPago.GetCursor().getCursor().getCount() > 0) {
            gds_MediosPago.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_MediosPago.GetCursor().getCursor());

        }
        gds_MediosPago.CloseDataConnection();
        gds_MediosPago.Destroy();
        return RR;
    }

    public static String GetTipoMedioPagoByCodigo(String codigo) {
        gsGenericDataSource gds_MediosPago = new gsGenericDataSource(null);
        gds_MediosPago.setIsReadOnly(true);
        gds_MediosPago.setConnectionId("main");
        gds_MediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_MediosPago.ActivateDataConnection(false);
        String RR = null;
        if (gds_MediosPago.GetCursor().getCursor().getCount() > 0) {
            gds_MediosPago.GetCursor().moveToFirst();

            RR = gds_MediosPago.GetCursor().getString("Tipo");

        }
        gds_MediosPago.CloseDataConnection();
        gds_MediosPago.Destroy();
        return RR;
    }

    public static String GetNombreMedioPagoByCodigo(String codigo) {
        gsGenericDataSource gds_MediosPago = new gsGenericDataSource(null);
        gds_MediosPago.setIsReadOnly(true);
        gds_MediosPago.setConnectionId("main");
        gds_MediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_MediosPago.ActivateDataConnection(false);
        String RR = null;
        if (gds_MediosPago.GetCursor().getCursor().getCount() > 0) {
            gds_MediosPago.GetCursor().moveToFirst();

            RR = gds_MediosPago.GetCursor().getString("Nombre");

        }
        gds_MediosPago.CloseDataConnection();
        gds_MediosPago.Destroy();
        return RR;
    }

    public static ContentValues GetUsuarioByCodigo(String codigo) {
        gsGenericDataSource gds_Usuarios = new gsGenericDataSource(null);
        gds_Usuarios.setIsReadOnly(true);
        gds_Usuarios.setConnectionId("main");
        gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Usuarios.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Usuarios.GetCursor().getCursor().getCount() > 0) {
            gds_Usuarios.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Usuarios.GetCursor().getCursor());

        }
        gds_Usuarios.CloseDataConnection();
        gds_Usuarios.Destroy();
        return RR;
    }

    public static ContentValues GetUsuarioByTarjeta(String codigo) {

        ContentValues RR = null;
        if (codigo != null) {
            String s = codigo.replace("\r", "");

            gsGenericDataSource gds_Usuarios = new gsGenericDataSource(null);
            gds_Usuarios.setIsReadOnly(true);
            gds_Usuarios.setConnectionId("main");
            gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios where CodigoTarjeta = '" + pBasics.Normalize(s) + "'");
            gds_Usuarios.ActivateDataConnection(false);
            if (gds_Usuarios.GetCursor().getCursor().getCount() > 0) {
                gds_Usuarios.GetCursor().moveToFirst();

                RR = pBasics.getRecord(gds_Usuarios.GetCursor().getCursor());

            }
            gds_Usuarios.CloseDataConnection();
            gds_Usuarios.Destroy();
        }
        return RR;
    }

    public static ContentValues GetGrupoProduccionByCodigo(String codigo) {
        gsGenericDataSource gds_GruposProduccion = new gsGenericDataSource(null);
        gds_GruposProduccion.setIsReadOnly(true);
        gds_GruposProduccion.setConnectionId("main");
        gds_GruposProduccion.setQuery("SELECT * FROM tm_GruposProduccion where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_GruposProduccion.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_GruposProduccion.GetCursor().getCursor().getCount() > 0) {
            gds_GruposProduccion.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_GruposProduccion.GetCursor().getCursor());

        }
        gds_GruposProduccion.CloseDataConnection();
        gds_GruposProduccion.Destroy();
        return RR;
    }

    public static ContentValues GetPuestoByCodigo(String zona, String mesa) {
        ContentValues RR = null;
        if (pBasics.isNotNullAndEmpty(zona) || pBasics.isNotNullAndEmpty(mesa)) {

            gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
            gds_Puestos1.setConnectionId("main");
            gds_Puestos1.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + pBasics.Normalize(zona) + "' and Codigo = '" + pBasics.Normalize(mesa) + "'");
            gds_Puestos1.ActivateDataConnection(false);
            if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
                gds_Puestos1.GetCursor().moveToFirst();

                RR = pBasics.getRecord(gds_Puestos1.GetCursor().getCursor());


            }
            gds_Puestos1.CloseDataConnection();
            gds_Puestos1.Destroy();
        }


        return RR;
    }

    public static ContentValues GetPuestoByCodigo(String mesa) {
        gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
        gds_Puestos1.setConnectionId("main");
        gds_Puestos1.setQuery("SELECT * FROM tm_PuestosConsumo where Codigo = '" + pBasics.Normalize(mesa) + "'");
        gds_Puestos1.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
            gds_Puestos1.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Puestos1.GetCursor().getCursor());

        }
        gds_Puestos1.CloseDataConnection();
        gds_Puestos1.Destroy();
        return RR;
    }

    public static ContentValues GetZonaByCodigo(String zona) {
        gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
        gds_Puestos1.setConnectionId("main");
        gds_Puestos1.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(zona) + "'");
        gds_Puestos1.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
            gds_Puestos1.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Puestos1.GetCursor().getCursor());

        }
        gds_Puestos1.CloseDataConnection();
        gds_Puestos1.Destroy();
        return RR;
    }

    public static ArrayList<ContentValues> GetZonasByCodigoPuesto(String mesa) {
        gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
        gds_Puestos1.setConnectionId("main");
        gds_Puestos1.setQuery("SELECT * FROM tm_PuestosConsumo where Codigo = '" + pBasics.Normalize(mesa) + "'");
        gds_Puestos1.ActivateDataConnection(false);
        ArrayList<ContentValues> CV = new ArrayList<ContentValues>();
        if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
            gds_Puestos1.GetCursor().moveToFirst();
            while (!gds_Puestos1.GetCursor().getCursor().isAfterLast()) {
                CV.add(GetZonaByCodigo(gds_Puestos1.GetCursor().getString("Zona_Codigo")));
                gds_Puestos1.GetCursor().moveToNext();
            }

        }
        gds_Puestos1.CloseDataConnection();
        gds_Puestos1.Destroy();
        return CV;
    }

    public static ContentValues GetTipoPackByCodigo(String tipo, String pack) {
        gsGenericDataSource gds_TipoPackValues1 = new gsGenericDataSource(null);
        gds_TipoPackValues1.setConnectionId("main");
        gds_TipoPackValues1.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(tipo) + "' and Codigo = '" + pBasics.Normalize(pack) + "'");
        gds_TipoPackValues1.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_TipoPackValues1.GetCursor().getCursor().getCount() > 0) {
            gds_TipoPackValues1.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_TipoPackValues1.GetCursor().getCursor());

        }
        gds_TipoPackValues1.CloseDataConnection();
        gds_TipoPackValues1.Destroy();
        return RR;
    }
}
