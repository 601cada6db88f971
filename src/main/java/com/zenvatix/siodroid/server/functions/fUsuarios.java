/*
 * Serves user data from the "main" connection: the user list, one user's image and one user's
 * permissions. Both list methods build a JSON array string row by row through jSonUtils and return
 * "" when there are no rows. The image method returns Base64 text or null. Each call creates,
 * closes and destroys its own data source.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.kobjects.base64.Base64;

public class fUsuarios {

	public String GetUsuariosList(){

        gsGenericDataSource gds_usuarios = new gsGenericDataSource(null);
		gds_usuarios.setConnectionId("main");
        gds_usuarios.setQuery("SELECT * FROM ts_Usuarios");
		gds_usuarios.ActivateDataConnection(false);
		
        String Result= "";
		
        Result += "[";
        gds_usuarios.GetCursor().moveToFirst();
        while (!gds_usuarios.GetCursor().getCursor().isAfterLast()){
        	Result += jSonUtils.GetJson(pBasics.getRecord(gds_usuarios.GetCursor().getCursor())) + ",";
        	gds_usuarios.GetCursor().moveToNext();
        }
        // Trailing comma removal: "[x," becomes "[x]", while no rows gives "]", which is cleared
        // below.
        Result = Result.substring(0, Result.length()-1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

		gds_usuarios.CloseDataConnection();
		gds_usuarios.Destroy();

        return Result;
	}

	public String GetUsuarioImage(String Codigo){

        gsGenericDataSource gds_usuarios = new gsGenericDataSource(null);
		gds_usuarios.setConnectionId("main");
        // Escape quotes so the value stays inside the SQL literal
        String safeCodigo = Codigo == null ? null : Codigo.replace("'", "''");
        gds_usuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo = '" + safeCodigo + "'");
		gds_usuarios.ActivateDataConnection(false);
		
        // Unlike the list methods, this returns null, not "", when no user matches or the Imagen
        // column is null.
        String Result= null;
		
        if (gds_usuarios.GetCursor().getCursor().getCount()>0){
        	// If several rows share the Codigo, only the first one's image is used.
        	gds_usuarios.GetCursor().getCursor().moveToFirst();
        	byte[] Imagen = gds_usuarios.GetCursor().getBlob("Imagen");
        	
			// A present image is returned as Base64 text so the binary can travel inside a text
			// response.
			if (Imagen != null) Result = Base64.encode(Imagen);
        }

		gds_usuarios.CloseDataConnection();
		gds_usuarios.Destroy();

        return Result;
	}

	public String GetUsuarioPermisos(String Codigo){

        gsGenericDataSource gds_usuarios = new gsGenericDataSource(null);
		gds_usuarios.setConnectionId("main");
        // Escape quotes so the value stays inside the SQL literal
        String safeCodigo = Codigo == null ? null : Codigo.replace("'", "''");
        // Permissions are matched on Codigo_Usuario; a null Codigo becomes the literal 'null'.
        gds_usuarios.setQuery("SELECT * FROM ts_PermisosUsuario where Codigo_Usuario = '" + safeCodigo + "'");
		gds_usuarios.ActivateDataConnection(false);
		
        String Result= "";
		
        Result += "[";
        gds_usuarios.GetCursor().moveToFirst();
        while (!gds_usuarios.GetCursor().getCursor().isAfterLast()){
        	Result += jSonUtils.GetJson(pBasics.getRecord(gds_usuarios.GetCursor().getCursor())) + ",";
        	gds_usuarios.GetCursor().moveToNext();
        }
        Result = Result.substring(0, Result.length()-1);
        Result += "]";

        // No permission rows gives "" rather than "[]".
        if ("]".equals(Result)) Result = "";

		gds_usuarios.CloseDataConnection();
		gds_usuarios.Destroy();

        return Result;
	}
}
