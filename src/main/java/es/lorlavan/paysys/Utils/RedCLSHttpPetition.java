package es.lorlavan.paysys.Utils;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/***
 * Clase RedCLSHttpPetition.
 * Clase que recoge todas las peticiones https que necesitamos.
 */
public class RedCLSHttpPetition {
	
	private static DefaultHttpClient client = null;
	
	private static void ensureClient() {
		if (client == null) {
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			try {
	            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	            trustStore.load(null, null);

	            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
	            sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

	            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            // Se registra una instancia nueva, con el verificador de nombres por defecto
	            schemeRegistry.register(new Scheme("https", new MySSLSocketFactory(trustStore), 443));
			} catch (KeyStoreException e) {
		        Log.e("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		    } catch (KeyManagementException e) {
		        Log.e("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		    } catch (NoSuchAlgorithmException e) {
		        Log.e("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		    } catch (UnrecoverableKeyException e) {
		        Log.e("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		    } catch (CertificateException e) {
		        Log.e("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		    } catch (IOException e) {
	            Log.e("RedCLSHttpPetition", e.getLocalizedMessage(), e);
	        }
			final HttpParams params = new BasicHttpParams();
			ConnManagerParams.setMaxTotalConnections(params, 50);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(50));
			HttpProtocolParams.setUseExpectContinue(params, false);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 40000);
			
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			client = new DefaultHttpClient(cm, params);
		}
	}
	
	/***
	 * Peticion a nuestro servidor mediante HTTPS.
	 * 
	 * @param context Contexto.
	 * @param url URL a la que realizar la peticion.
	 * @param metodo Metodo al cual redirigir la peticion en el servidor.
	 * @param clave_parametro Clave del parametro con el que queremos llamar al metodo en el otro servidor.
	 * @param cuerpo_parametro Valor del parametro con el que queremos llamar al metodo en el otro servidor.
	 * @param id_session Valor de la cookie de sesion que se envia con la peticion.
	 * @return HttpResponse Respuesta a la petición.
	 */
	public static HttpResponse sendHttps(Context context, String url, String metodo, String clave_parametro, 
			String cuerpo_parametro, String id_session) throws RedCLSNoConnectionException, RedCLSServerInaccesibleException{
	    
		if(RedCLSiTPVPCUtils.isConnected(context)){
			ensureClient();
			HttpPost httppost = new HttpPost(url + metodo);
			
			if(id_session != null){
				httppost.setHeader("Cookie", id_session);
			}
			else{
				Log.i("RedCLSHttpPetition", "No se ha recibido jSession para la peticion");
			}
			
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair(clave_parametro, cuerpo_parametro));	    
	        try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				Log.e("RedCLSHttpPetition", e.getMessage());
				throw new RedCLSServerInaccesibleException();
			}
	        try {
				return client.execute(httppost);
			} catch (ClientProtocolException e) {
				Log.e("RedCLSHttpPetition", ""+e.getMessage());
				throw new RedCLSServerInaccesibleException();
			} catch (IOException e) {
				Log.e("RedCLSHttpPetition", ""+e.getMessage());
				throw new RedCLSServerInaccesibleException();
			}
		}
		else{
			throw new RedCLSNoConnectionException();
		}
	
	}
	
}
