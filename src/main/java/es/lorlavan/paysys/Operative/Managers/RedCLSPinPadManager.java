/*
 * Drives a card payment PIN pad and relays its binary messages to a remote iTPVPC web service,
 * turning each step into a response object for the calling app. The constructor picks the device
 * link. connectWithPinPad opens it and builds the service client. inicializarPinPad exchanges
 * 2000/2010 with the pad, has the service validate its configuration, and creates the generator
 * that later requests need. operativaConTarjeta sends 1000, waits for the card read and dispatches
 * on its message id to a path that relays between pad and service, then sends a 2001 to return the
 * pad to rest. The shared expectedMsgIds list, the generator's session id and the per-payment ARC
 * and DCC fields tie the methods together.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPad;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPadBluetooth;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPadUsb;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSConnectionPinPadWifi;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSInfoTransactionTime;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCGeneration;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RedCLSPinPadManager {

	/**
	 * Request builder for the web service. It stays null until inicializarPinPad gets a 2010
	 * reply, and operativaConTarjeta refuses to run while it is null. It also holds the session id
	 * that callITPVPC updates.
	 */
	private RedCLSiTPVPCGeneration iTPVPCGeneration;
	/**
	 * Web service client created by connectWithPinPad. callITPVPC uses it for every request, so
	 * connectWithPinPad has to run before initialization.
	 */
	private RedCLSiTPVPCConection iTPVPCConnection;
	private final String logTag = this.getClass().getName();
	/**
	 * Ids accepted as the reply to the next send. Every sender clears and refills it just before
	 * calling sendAndReadMsg, so its contents only matter for that one exchange.
	 */
	private ArrayList<Integer> expectedMsgIds = new ArrayList<Integer>();
	/**
	 * Shared limit. readExpectedMsg makes at most three reads, and sendAndReadMsg makes at most
	 * three sends of the same message.
	 */
	private int maxAttempts = 3;
	private RedCLSTerminalData terminalData=null;
	/**
	 * EMV ARC value of the current payment. It is reset to empty at the start of
	 * operativaConTarjeta and filled from tag 8A of the service's pad message on the Accion 5 path
	 * and in processDccCurrency.
	 */
	private String arcValue = null;
	/**
	 * Currency choice data of the current payment. It is reset to null per payment, filled by
	 * selectDccCurrency and copied into the result by addDccSelectionData.
	 */
	private RedCLSDccSelectionData dccSelectionData = null;
	/**
	 * App callback used for status codes, the defer and currency choices, and the context behind
	 * the connectivity check.
	 */
	private RedCLSPinPadInterface pinPadInterface;
	private RedCLSConnectionPinPad connectionPinPad;
	/**
	 * Constructor.
	 * @param callback
	 * @param configurationPinPad
	 * @param terminalData
	 */
	public RedCLSPinPadManager(RedCLSPinPadInterface callback, RedCLSConfigurationPinPadData configurationPinPad, RedCLSTerminalData terminalData) {
		pinPadInterface = callback;
		this.setTerminalData(terminalData);
		// The physical connection code 0, 1 or 2 picks the link class. The link gets the same
		// callback and configuration, and later code reads the configuration back through
		// getConfigurationPinPad.
		switch (configurationPinPad.getPhysicalConnection()) {
		case 0:
			connectionPinPad = new RedCLSConnectionPinPadBluetooth(pinPadInterface, configurationPinPad);
			break;
		case 1:
			connectionPinPad = new RedCLSConnectionPinPadUsb(pinPadInterface, configurationPinPad);
			break;
		case 2:
			connectionPinPad = new RedCLSConnectionPinPadWifi(pinPadInterface, configurationPinPad);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the id field of a processed reply as an int. A non-numeric id makes Integer.parseInt
	 * throw NumberFormatException, which is not a RedCLSProcesoErroneoException and so passes the
	 * catch blocks of the callers.
	 */
	private static int getMsgId(String pupResponse) {
		return Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(pupResponse, "id"));
	}

	/**
	 * Puts the pad back to rest and closes the link. The close runs in finally, so it happens even
	 * when the 2001 exchange fails. Either way the returned response carries status 0, and in the
	 * failed case it also keeps the exception's details.
	 */
	public RedCLSCloseConnectionPinPadResponse cerrarConexiones() {
		RedCLSCloseConnectionPinPadResponse response=null;
		try {
			sendMsg2001("");
		}catch (RedCLSProcesoErroneoException e) {
			response = new RedCLSCloseConnectionPinPadResponse(e);
		}finally{
			connectionPinPad.closeConnection();
			if(response!=null){
				response.setStatus(0);
			}else{
				response = new RedCLSCloseConnectionPinPadResponse(Integer.toString(0));
			}			
		}
		return response;
	}

	/**
	 * Manda el MSG2001, provoca la cancelación de la operativa que se esta ejecutando y devuelve el PinPad a la espera
	 * @return 0 si el PinPad ha respondido con el MSG2011
	 * @throws RedCLSProcesoErroneoException
	 */
	private int sendMsg2001(String msgDisplay) throws RedCLSProcesoErroneoException {
		//Se limpia la cola del pinpad para evitar mensajes pendientes...
		int numMsgEliminados=0;
		// cleanQueue returns how many stale messages it dropped. Anything left queued could
		// otherwise be read as the reply to this 2001.
		if((numMsgEliminados = connectionPinPad.cleanQueue())!= 0){
			Log.i(logTag,"Se han eliminado "+numMsgEliminados+" mensajes sin procesar.");
		}
		byte[] msg2001 = RedCLSPupGenerationManager.MSG2001(connectionPinPad.getConfigurationPinPad(), msgDisplay);
		// Status code reported to the app before the pad is reset.
		this.pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0004");
		try{
			// Short pause before sending. An interruption is only logged and the send goes ahead.
			Thread.sleep(300);
		}catch (InterruptedException ie) {
			Log.e(logTag,"Interrupted Exception in sleep (estadoReposo)");
		}
		expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(2011));
		
		// sendAndReadMsg can return a reply without matching its id, so the id is checked again on
		// the processed reply. 2011 is the only accepted answer; the method returns 0 or throws
		// 1009.
		byte[] pupResponse = sendAndReadMsg(msg2001, expectedMsgIds);
		String pupResponseString=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
		if(getMsgId(pupResponseString) != 2011){
			throw new RedCLSProcesoErroneoException("Mensaje recibido no esperado, se esperaba un 2011",1009);
		}
		return 0;
	}

	/**
	 * Conecta con el PinPad y prepara la conexion con el iTPVPC
	 */
	public void connectWithPinPad(){
		// Opens the device link first. If building the service client fails, the error is only
		// logged and iTPVPCConnection keeps its previous value, so later service calls depend on
		// this step having worked.
		connectionPinPad.connectWithDevice();
		try {
			this.iTPVPCConnection = new RedCLSiTPVPCConection(RedCLSInputValidator.getConnectionUrl().toString(),RedCLSInputValidator.getConnectionParams().toString());
		} catch (RedCLSProcesoErroneoException e) {
			Log.e(logTag,e.getMsgReturn());
		}
	}

	/**
	 * Devuelve el nombre del PinPad conectado
	 * @return
	 */
	public String getNamePinPadConnected(){
		return getConnectionPinPad().nameDeviceConnected();
	}

	/**
	 * Devuelve un boolean indicando si el PinPad esta conectado o no
	 * @return
	 */
	public boolean isPinPadConnected(){
		return getConnectionPinPad().isDeviceConnected();
	}

	/**
	 * Sin mensaje en el display
	 * @return
	 */
	public RedCLSInitPinPadResponse inicializarPinPad() {
		// Same as the overload with an empty display text. The recursive restarts inside
		// initialization also use this form, so they do not repeat the display text given to the
		// first call.
		return this.inicializarPinPad("");
	}

	/**
	 * Primera funcion a ejecutar, devuelve un mensaje indicando el resultado de la misma
	 * @return
	 */
	public RedCLSInitPinPadResponse inicializarPinPad(String msgDisplay){
		// Sends 2000 until a 2010 arrives, stores the pad's buffer size and protocol version,
		// creates iTPVPCGeneration and asks the service to validate the configuration. The
		// service's Accion decides the end: 1 succeeds, 2 pushes new parameters and starts over, 3
		// runs a two-step key exchange and loops to resend 2000, and anything else retries. Time
		// status codes 1000 to 1005 mark progress.
		RedCLSInfoTransactionTime.initializationTimeStatusChange(1000);
		RedCLSInitPinPadResponse response = new RedCLSInitPinPadResponse();
		// Terminal data must pass validation first. On failure the validator has already filled
		// response, which is returned as is.
		if(!RedCLSInputValidator.validate(terminalData, 2, "100101", response)){
			return response;
		}
		try{
			byte[] msg_2000 = RedCLSPupGenerationManager.MSG2000(connectionPinPad.getConfigurationPinPad(), msgDisplay);
			byte[] pupResponse = null;
			String pupResponseString=null;
			// Up to three passes. A pass ends the loop only by returning or by leaving
			// pupResponseString non-null. For example, exceptions at retries 0 and 1 are retried,
			// and one at retries 2 returns an error carrying that exception's code. A recursive
			// restart begins its own count.
			int retries=0;
			while(pupResponseString== null && retries<3){//Reintentos por si el Pinpad se inicia lento
				try{
					// The list is refilled on every pass because the nested 3000, 2002 and 2003
					// exchanges below overwrite it.
					expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(2010));		
					RedCLSInfoTransactionTime.initializationTimeStatusChange(1001);
					pupResponse = sendAndReadMsg(msg_2000, expectedMsgIds);	
					RedCLSInfoTransactionTime.initializationTimeStatusChange(1002);
					// A null result skips the block below and the loop sends 2000 again.
					pupResponseString=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
					if(pupResponseString!= null){
						int id = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(pupResponseString, "id"));
						// Any id other than 2010 leaves pupResponseString set, so the loop stops
						// and the call returns error 1018 below.
						if (id==2010){
							//Peticion iTPVPC
							connectionPinPad.getConfigurationPinPad().setSizeBufferPinPad(Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(pupResponseString, "buffer")));
							connectionPinPad.getConfigurationPinPad().setPupVersion(Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(pupResponseString, "versionpup")));
							// After this status update the generator is built from the 2010
							// payload without headers, the merchant key and the string from
							// getVersionForPup. For example, protocol version 15 gives 5.1. From
							// then on operativaConTarjeta accepts payments.
							pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0001");
							// Datos de conexion al dispositivo correctos, se inicia la comunicacion con el iTPVPC
							this.iTPVPCGeneration = new RedCLSiTPVPCGeneration(connectionPinPad.getConfigurationPinPad().getPetitionVersion(), this.getTerminalData().getFuc(), 
									this.getTerminalData().getTerminal(), 
									getVersionForPup(connectionPinPad.getConfigurationPinPad().getPupVersion()),
									"Msg2010", 
									RedCLSPupUtils.recuperaMsgSinCabeceras(pupResponse),
									this.getTerminalData().merchantKey);

							String responseiTPVPC=null;
							RedCLSInfoTransactionTime.initializationTimeStatusChange(1003);
							// The first request goes with a null session id. callITPVPC stores any
							// IdSesion from the reply in the generator, and the key exchange below
							// sends it back through getIdSesion().
							responseiTPVPC = callITPVPC("validaConfiguracionPinPad",
									"http://webservices.pinpad.example/validaConfiguracionPinPad",
									"datosConfXML",
									this.iTPVPCGeneration.MSG_iTPVPC_2010(),
									null);
							RedCLSInfoTransactionTime.initializationTimeStatusChange(1004);
							DebugLog.debug(logTag, "Repuesta de la conexion iTPVPC: " + responseiTPVPC);

							// Accion decides how initialization ends. A non-numeric value throws
							// NumberFormatException, which the retry handler below does not catch,
							// since it only catches RedCLSProcesoErroneoException.
							int accion = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "Accion"));
							switch (accion) {
							case 1:
								// Inicializacion correcta
								Log.i(logTag, "Inicializacion correcta");
								RedCLSInfoTransactionTime.initializationTimeStatusChange(1005);
								// Success is reported as code 0.
								return new RedCLSInitPinPadResponse(Integer.toString(0));

							case 2:
								Log.i(logTag, "Se inicia la actulizaci\u00f3n de par\u00e1metros");
								pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0002");
								// The service's MsgPinPad is hex text. hexToString turns it into
								// the payload of a 3000 for the pad, which must answer 3010.
								byte[] ms_3000 = RedCLSPupGenerationManager.MSG3000(connectionPinPad.getConfigurationPinPad(),
										RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "MsgPinPad")));

								expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(3010));
	
								pupResponse = sendAndReadMsg(ms_3000, expectedMsgIds);
								String responseMSG_3010= RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
								// A 3010 with datosActualizados 1 restarts initialization from
								// scratch, and any other datosActualizados fails with 1016. A
								// reply that is not 3010 also leads to the restart below.
								if (Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(responseMSG_3010, "id")) == 3010){
									if (Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(responseMSG_3010, "datosActualizados")) == 1){
										Log.i(logTag, "Actualizacion de par\u00e1metro correcta");
										return inicializarPinPad();
									} else {
										throw new RedCLSProcesoErroneoException("RedCLSOperativa - Error: Actualizacion de par\u00e1metros incorrecta",1016);
									}
								}
								
								return inicializarPinPad();

							case 3:
								//TDES
								Log.i(logTag, "Se inicia la actulizaci\u00f3n de claves sim\u00e9tricas");
								pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0003");
								// The key exchange needs the service to ask for a pad reply;
								// otherwise it fails with 1017.
								if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "EnvRespPinPad").equals("true")){
									// Step one: the hex MsgPinPad goes to the pad as 2002. The
									// pad's 2012, headers stripped, goes back to the service in
									// the same session.
									byte[] msg_2002 = RedCLSPupGenerationManager.MSG2002(connectionPinPad.getConfigurationPinPad(), 
											RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "MsgPinPad")));
									expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(2012));
									pupResponse = sendAndReadMsg(msg_2002, expectedMsgIds);
									String pupProcesado=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
									if(getMsgId(pupProcesado) == 2012){

										String responseiTPVPC_2012=callITPVPC("validaConfiguracionPinPad",
												"http://webservices.pinpad.example/validaConfiguracionPinPad",
												"datosConfXML",
												this.iTPVPCGeneration.MSG_iTPVPC_2012_2013(Integer.valueOf(3),
														RedCLSPupUtils.recuperaMsgSinCabeceras(pupResponse)),
														this.iTPVPCGeneration.getIdSesion());
										DebugLog.debug(logTag, "respuestaiTPVPC2012:" + responseiTPVPC_2012);
										// Step two runs only if the service again asks for a pad
										// reply: a 2003 goes to the pad and its 2013 goes to the
										// service.
										if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_2012, "EnvRespPinPad").equals("true")){
											byte[] msg_2003 = RedCLSPupGenerationManager.MSG2003(connectionPinPad.getConfigurationPinPad(), 
													RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_2012, "MsgPinPad")));
											expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(2013));
											pupResponse = sendAndReadMsg(msg_2003, expectedMsgIds);
											pupProcesado=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);

											responseiTPVPC=callITPVPC("validaConfiguracionPinPad",
													"http://webservices.pinpad.example/validaConfiguracionPinPad",
													"datosConfXML",
													this.iTPVPCGeneration.MSG_iTPVPC_2012_2013(Integer.valueOf(3),
															RedCLSPupUtils.recuperaMsgSinCabeceras(pupResponse)),
															this.iTPVPCGeneration.getIdSesion());
											DebugLog.debug(logTag, "respuestaiTPVPC2013:" + responseiTPVPC);
											// The service's reply to the 2013 is only logged; the
											// decision rests on the pad's indicadorproceso. 000
											// clears both variables, so the loop runs another pass
											// and sends 2000 again. Any other value fails with
											// 1017.
											if(RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "indicadorproceso").equals("000")){
												//VOLVER A MANDAR 2000
												pupResponse=null;
												pupResponseString=null;
											}else{
												throw new RedCLSProcesoErroneoException(this.getClass().getName()+":"+"Error en la actualizaci\u00f3n de claves TDES",1017);
											}
										}else{
											throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha producido un error en la actualizaci\u00f3n. C\u00f3digo:"+RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_2012, "Codigo"),1017);
										}
									}else{
										throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se esperaba un 2012 y se ha recibido un mensaje: "+getMsgId(pupProcesado),1017);
									}
								}else{
									throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se esperaba \"true\" en el campo \"EnvRespPinPad\" de la respuesta WS-iTPVPC",1017);
								}
								// Leaving the switch with pupResponseString null makes the while
								// loop run another pass.
								break;
							default:
								Log.i(logTag, "RedCLSOperativa: Accion erronea -> " + accion);
								// For an unknown Accion, clearing the reply makes the loop try
								// another pass.
								pupResponseString=null;
								break;
							}
						}
					}
				
				}catch(RedCLSProcesoErroneoException pe){
					// On any protocol or service error in a pass, the pad is sent 2001 to drop its
					// current state, and a failure of that reset is only logged. The pass is then
					// retried unless it was the third.
					Log.e(logTag,
							"RedCLSProcesoErroneoException: "
									+ pe.getMessage() + "->Se reintenta el envio del mensaje");
					try{
						sendMsg2001("");
					}catch (RedCLSProcesoErroneoException e) {
						Log.w(logTag,"Can't put PinPad down");
					}//sacar estados del pinpad para evitar futuros problemas
					if(retries==2){
						return new RedCLSInitPinPadResponse(new RedCLSProcesoErroneoException("Problem in initialization / See error code - RedCLSProcesoErroneoException",pe.getErrorCode()));
					}
					pupResponse=null;
					pupResponseString=null;
				}
				retries++;
			}
			// Reached when three passes end without a decision, or at once when the pad answered
			// with an id other than 2010.
			return new RedCLSInitPinPadResponse(new RedCLSProcesoErroneoException("Initialization Not Finished",1018));
		}catch (RedCLSProcesoErroneoException e) {
			// Errors raised outside the retry loop, such as building the 2000, end here.
			response = new RedCLSInitPinPadResponse(e);
		}
		return response;
	}

	/**
	 * Devuelve una respuesta del tipo OperativeWithCardResponse, operación principal del cobro.
	 * @param operativeWithCard
	 * @return
	 */
	public RedCLSOperativeWithCardResponse operativaConTarjeta(RedCLSOperativeWithCardData operativeWithCard) {
		// Payment entry point, which needs a prior initialization that set iTPVPCGeneration. It
		// sends 1000 with amount and proprietary data, expects 1010 and reads its estadolectura: 0
		// lets the card step run, and 1 to 3 map to error 1009 with different texts. Time status
		// codes 2000 to 2009 mark progress.
		RedCLSInfoTransactionTime.paymentTimeStatusChange(2000);
		RedCLSOperativeWithCardResponse response = new RedCLSOperativeWithCardResponse();
		if(!RedCLSInputValidator.validate(terminalData, 2, "100101", response)){
			return response;
		}
		// Per-payment state is cleared here, so an ARC or currency choice from an earlier payment
		// is not carried into this result.
		this.arcValue=""; // ARC de EMV
		this.dccSelectionData = null;
		if(this.iTPVPCGeneration == null){
			response = new RedCLSOperativeWithCardResponse(new RedCLSProcesoErroneoException("operativaConTarjeta: No se ha realizado una inicilizaci\u00f3n antes de realizar la operativa",1013));
			return response;
		}
		String resultMsgEncoded=null;
		try{
			//envio del MSG1000			
			byte[] msg_1000 = RedCLSPupGenerationManager.MSG1000(connectionPinPad.getConfigurationPinPad(), operativeWithCard.getAmount(), operativeWithCard.getProprietaryData());	
			expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(1010));
			RedCLSInfoTransactionTime.paymentTimeStatusChange(2001);
			byte[] pupResponse = sendAndReadMsg(msg_1000, expectedMsgIds); //Si es OK => MSG1010-OK del PIN PAD	
			RedCLSInfoTransactionTime.paymentTimeStatusChange(2002);
			String pupProcesado=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
			if(getMsgId(pupProcesado) != 1010){
				throw new RedCLSProcesoErroneoException("Mensaje recibido ("+getMsgId(pupProcesado) +") no esperado, se esperaba un 1010",1009);
			}
			switch(Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "estadolectura"))){
				case 0:
					try {
						resultMsgEncoded = processCardOperation(operativeWithCard);
					} catch (RedCLSProcesoErroneoException pe) {
						// If the card step fails, the pad is reset with 2001 before the original
						// error is rethrown. A failure of the reset is only logged, so it cannot
						// replace the first error.
						try {
							sendMsg2001("");
						} catch (RedCLSProcesoErroneoException e) {
							Log.w(getClass().getName(), "Exception in estadoResposo, not critically");						
						}
						throw pe;					
					}
					break;
				case 1:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad MENSAJE INCORRECTO",1009);
				case 2:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: Se ha recibido por parte del PinPad IMPORTE INCORRECTO",1009);
				case 3:
					throw new RedCLSProcesoErroneoException("RedCLSOperativa: El PinPad no ha sido inicializado.",1009);
			}
			// The success path also returns the pad to rest. A failed reset does not change the
			// payment result.
			try {
				sendMsg2001("");
			} catch (RedCLSProcesoErroneoException e) {
				Log.w(getClass().getName(), "Exception in estadoResposo, not critically, continue execution");						
			}
			// An empty result string is replaced by the code 1005.
			if(resultMsgEncoded.equals("")){	
				resultMsgEncoded= Integer.toString(1005);
			}
			RedCLSInfoTransactionTime.paymentTimeStatusChange(2009);
			// The response is built from the service's XML text, with ARC and DCC fields added on
			// some paths.
			response = new RedCLSOperativeWithCardResponse(resultMsgEncoded);
		}catch (RedCLSProcesoErroneoException e) {
			response = new RedCLSOperativeWithCardResponse(e);
		}
		return response;
	}

	// OPERATIVA CON TARJETA CONTACTLESS
	private String finishContactless(String responseiTPVPC)throws RedCLSProcesoErroneoException {
		// Accion 16 path: the service's hex MsgPinPad is sent to the pad as 0110 without waiting
		// for any reply. A send error is only logged because the result is already decided, and
		// the service reply is returned unchanged.
		byte[] msg0110 = RedCLSPupGenerationManager.MSG0110(connectionPinPad.getConfigurationPinPad(), 
				RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "MsgPinPad")));
		//Al pinpad le deben de llegar mensajes de finalización con equipo contactless
		try{
			connectionPinPad.sendMessage(msg0110);
		}catch (RedCLSProcesoErroneoException pe) {
			Log.w(
					"operativaConTarjeta_TransaccionEmvContactless",
					"Error in sending 0110 in Contactless but the operation is finished - Return the response.");
		}
		return responseiTPVPC;
	}

	
	/**
	 * Handles the pad's 0010 read. The read, headers stripped, first goes to the service with no
	 * action, and the reply's Accion picks the follow-up: 8 confirms, 11 asks the app for a
	 * currency, 21 asks it for a defer option. Each follow-up resends the same read with that
	 * action and accepts a finished authorised reply or a denial; anything else throws 1021 built
	 * from Codigo and Descripcion.
	 */
	private String processBandaOperation(byte[] msg_0200, RedCLSOperativeWithCardData operativeWithCard) throws RedCLSProcesoErroneoException {
		String msg_0100 = null;
		String responseiTPVPC = null;
		String responseiTPVPC_0100 = null;
		// Peticion BANDA operByIso = 0010
		msg_0100 = this.iTPVPCGeneration.MSG_iTPVPC_0100_0200_0010_0102(null,
				RedCLSPupUtils.recuperaMsgSinCabeceras(msg_0200),operativeWithCard, 1, 978);

		responseiTPVPC = callITPVPC("trataOperacionPinPad", "http://webservices.pinpad.example/validaConfiguracionPinPad",
				"datosOperXML", msg_0100, this.iTPVPCGeneration.getIdSesion());
		DebugLog.debug(logTag, "respuestaiTPVPC0010:" + responseiTPVPC);		

		int accion = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(
				responseiTPVPC, "Accion"));
		
		switch (accion) {
		// For action 8, the pad is told with 0020 that the data were accepted, and then the same
		// read goes back to the service with action 8.
		case 8:
			// Pulsa aceptar en los datos de confirmación de datos tarjeta
			byte[] msg_0020 = RedCLSPupGenerationManager
					.MSG0020(connectionPinPad.getConfigurationPinPad(),
							1, "");
			connectionPinPad.sendMessage(msg_0020);
			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
			responseiTPVPC_0100 = callITPVPC(
					"trataOperacionPinPad",
					"http://webservices.pinpad.example/validaConfiguracionPinPad",
					"datosOperXML",
					this.iTPVPCGeneration
							.MSG_iTPVPC_0100_0200_0010_0102(
									Integer.valueOf(accion),
									RedCLSPupUtils
											.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
									978),
					this.iTPVPCGeneration.getIdSesion());
			Log.i(logTag, "Envio 0010 con acci\u00f3n 8");
			DebugLog.debug(logTag, "respuestaiTPVPC0010_8:" + responseiTPVPC_0100);
			// Authorised means Resultado Autorizada (any letter case here), Estado F and Accion
			// 00. A Denegada reply is also returned normally, so the caller finds the denial in
			// the XML.
			if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equalsIgnoreCase("Autorizada")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Estado").equals("F")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Accion").equals("00")){
				Log.i(logTag,"BANDA -> Operacion finalizada");
			}else{
				if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equalsIgnoreCase("Denegada")){
					Log.i(logTag,"BANDA -> Operacion finalizada, DENEGADA");

				}else{
					throw new RedCLSProcesoErroneoException(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Codigo")+ RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Descripcion"), 1021);
				}
			}
			// The final reply replaces the first one, so the caller gets the outcome rather than
			// the intermediate Accion.
			responseiTPVPC=responseiTPVPC_0100;
			break;
		case 11:
			//DCC
			byte[] msg_0020_dcc = RedCLSPupGenerationManager
			.MSG0020(connectionPinPad.getConfigurationPinPad(),
					1, "");
			connectionPinPad.sendMessage(msg_0020_dcc);
			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
			// selectDccCurrency returns "true" for the card holder's currency and "false" for the
			// original one, and that string goes into the request.
			String dccCurrency=selectDccCurrency(responseiTPVPC);
			responseiTPVPC_0100 = callITPVPC(
					"trataOperacionPinPad",
					"http://webservices.pinpad.example/validaConfiguracionPinPad",
					"datosOperXML",
					this.iTPVPCGeneration
							.MSG_iTPVPC_0200_0100_0010_monedaTitular(
									Integer.valueOf(accion),
									RedCLSPupUtils
											.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
									978,dccCurrency),
					this.iTPVPCGeneration.getIdSesion());
			DebugLog.debug(logTag, "respuestaiTPVPC0010_11:" + responseiTPVPC_0100);
			// Unlike action 8, Resultado must match Autorizada with exact case here.
			if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equals("Autorizada")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Estado").equals("F")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Accion").equals("00")){
				Log.i(logTag,"BANDA -> Operacion finalizada");
			}else{
				if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equalsIgnoreCase("Denegada")){
					Log.i(logTag,"BANDA DCC -> Operacion finalizada, DENEGADA");

				}else{
					throw new RedCLSProcesoErroneoException(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Codigo")+ RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Descripcion"), 1021);
				}
			}
			responseiTPVPC=responseiTPVPC_0100;
			break;
		case 21:
			//OPERACION APLAZADO
			RedCLSDeferPaymentData deferInfo = new RedCLSDeferPaymentData(responseiTPVPC);
			// The app picks a defer option. A code not offered by the service fails with 1026
			// before anything is sent.
			String optPag = pinPadInterface.selectionDeferPayment(deferInfo);
			if(!deferInfo.isCodeInList(optPag)){
				//No esta entre los posibles
				throw new RedCLSProcesoErroneoException("Se ha recibido un codigo de aplazamiento: "+optPag+" el cual no esta entre los posibles.",1026);
			}
			responseiTPVPC_0100 = callITPVPC(
					"trataOperacionPinPad",
					"http://webservices.pinpad.example/validaConfiguracionPinPad",
					"datosOperXML",
					this.iTPVPCGeneration
							.MSG_iTPVPC_0020_0100_0210_deferPayment(
									Integer.valueOf(21),
									RedCLSPupUtils
											.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
									978,optPag),
					this.iTPVPCGeneration.getIdSesion());
			// Here the 0020 reaches the pad after the service call, not before it as in actions 8
			// and 11.
			byte[] msg_0020_defer = RedCLSPupGenerationManager
					.MSG0020(connectionPinPad.getConfigurationPinPad(),
							1, "");
			connectionPinPad.sendMessage(msg_0020_defer);
			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
			Log.i(logTag, "Envio 0010 con acci\u00f3n 21");
			DebugLog.debug(logTag, "respuestaiTPVPC0010_21:" + responseiTPVPC_0100);
			if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equals("Autorizada")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Estado").equals("F")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Accion").equals("00")){
				Log.i(logTag,"BANDA APLAZADO -> Operacion finalizada");
			}else{
				if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equalsIgnoreCase("Denegada")){
					Log.i(logTag,"BANDA APLAZADO -> Operacion finalizada, DENEGADA");

				}else{
					throw new RedCLSProcesoErroneoException(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Codigo")+ RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Descripcion"), 1021);
				}
			}
			responseiTPVPC=responseiTPVPC_0100;
			break;
		default:
			// Any other action fails with 1010.
			throw new RedCLSProcesoErroneoException("La acci\u00f3n contenida en el mensaje de respuesta al 0010 es: "+ accion + ", no es v\u00e1lido", 1010);			
		}
		return responseiTPVPC;
	}

	/**
	 * Waits for the card read without sending anything, accepting 100, 10, 102 or 200, and
	 * dispatches on that id. For 100 the estado must be 0; the read then goes to the service and
	 * its Accion picks the 5, 7, 16 or 20 path. Estado 1 to 4 map to their own error codes, and
	 * any other estado or Accion ends in 1008.
	 */
	private String processCardOperation(RedCLSOperativeWithCardData operativeWithCard)throws RedCLSProcesoErroneoException {
		String resultMsgEncoded=null;
		byte[] readedMsg = null;

		ArrayList<Integer> arrayMsgs = new ArrayList<Integer>();
	
		pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0005");
		// esperando lectura
		arrayMsgs.clear();
		arrayMsgs.add(Integer.valueOf(100));
		arrayMsgs.add(Integer.valueOf(10));
		arrayMsgs.add(Integer.valueOf(102));
		arrayMsgs.add(Integer.valueOf(200));
		// readExpectedMsg allows three reads. An id outside the list after three reads fails with
		// 1009.
		readedMsg = readExpectedMsg(arrayMsgs);	
		RedCLSInfoTransactionTime.paymentTimeStatusChange(2003);
		String pupProcesado=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), readedMsg);
		switch (getMsgId(pupProcesado)) {
		case 10:
			resultMsgEncoded = processBandaOperation(readedMsg, operativeWithCard);
			break;
		case 100:
			int estadomsg0100 = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "estado"));
			Log.i(logTag, "MSG0100 con estado:"+estadomsg0100);
			switch (estadomsg0100) {
			case 0:		
				pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
				String msg_0100_0102 = this.iTPVPCGeneration.MSG_iTPVPC_0100_0200_0010_0102(
						null, RedCLSPupUtils.recuperaMsgSinCabeceras(readedMsg), operativeWithCard, 1, 978);
				RedCLSInfoTransactionTime.paymentTimeStatusChange(2004);
				// The read, headers stripped, is sent with no action and the fixed arguments 1 and
				// 978 that every request in this class passes.
				String responseiTPVPC_0100_0102 = callITPVPC("trataOperacionPinPad",
						"http://webservices.pinpad.example/trataOperacionPinPad", "datosOperXML",
						msg_0100_0102, this.iTPVPCGeneration.getIdSesion());
				RedCLSInfoTransactionTime.paymentTimeStatusChange(2005);
				DebugLog.debug(logTag, "respuestaiTPVPC0100:" + responseiTPVPC_0100_0102);
				int accion = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100_0102, "Accion"));
				switch (accion) {
				case 5:
					//TAG ARC para el PlugIn
					this.arcValue = RedCLSiTPVPCUtils.analizarTagEmv8AARC(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100_0102, "MsgPinPad"));
					resultMsgEncoded = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(processEmvDcc(responseiTPVPC_0100_0102, operativeWithCard), "ARC", this.arcValue);
					return resultMsgEncoded;
				case 7:
					//DCC
					resultMsgEncoded = addDccSelectionData(RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(processDccCurrency(accion, readedMsg, operativeWithCard,
							selectDccCurrency(responseiTPVPC_0100_0102)), "ARC", this.arcValue), this.dccSelectionData);
					return resultMsgEncoded;
				case 16:
					resultMsgEncoded = finishContactless(responseiTPVPC_0100_0102);
					return resultMsgEncoded;
				case 20:
					// The ARC added here is whatever arcValue holds, because processDeferPayment
					// does not set it.
					resultMsgEncoded = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(processDeferPayment(responseiTPVPC_0100_0102, readedMsg, operativeWithCard), "ARC", this.arcValue);
					return resultMsgEncoded;
				default:
					break;
				}
				break;

			case 1:
				throw new RedCLSProcesoErroneoException("0100 - Tarjeta no v\u00e1lida",1024);
			case 2:
				throw new RedCLSProcesoErroneoException("0100 - Operaci\u00f3n cancelada",1005);
			case 3:
				throw new RedCLSProcesoErroneoException("0100 - Aplicaci\u00f3n incorrecta",1025);
			case 4:
				throw new RedCLSProcesoErroneoException("0100 - Operaci\u00f3n denegada",1006);
			default:
				break;
			}
			// Reached from estado 0 with an unhandled Accion, or from an estado outside 0 to 4.
			throw new RedCLSProcesoErroneoException("operativaConTarjeta_EsperandoLectura no ha encontrado un case v\u00e1lido",1008);
		case 102:
			resultMsgEncoded = processEmvOffline(readedMsg, operativeWithCard);
			break;
		case 200:
			// MSG_ID_0200 -> MANUAL
			resultMsgEncoded= processManualOperation(readedMsg,operativeWithCard);
			break;
		default:
			throw new RedCLSProcesoErroneoException("Mensaje recibido ("+getMsgId(pupProcesado) +") no esperado, se esperaba un 0100 o 0200",1009);
		}
		return resultMsgEncoded;
	}

	/**
	 * Appends the ten DCC fields to the result XML in a fixed order. ImporteDivisa is formatted
	 * with Float.toString, so 12.5f becomes 12.5. dccData must be non-null, which the Accion 7
	 * path ensures by calling selectDccCurrency first.
	 */
	private String addDccSelectionData(String responseiTPVPC, RedCLSDccSelectionData dccData) {
		String result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(responseiTPVPC, "ImporteOriginal", dccData.getOriginalAmount());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "MonedaOriginal", dccData.getOriginalCurrency());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "ImporteDivisa", Float.toString(dccData.getCurrencyChangeAmount()));
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "CodigoDivisa", dccData.getCurrencyChangeCode());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "NombreDivisa", dccData.getCurrencyChangeName());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "SimboloDivisa", dccData.getCurrencyChangeSymbol());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "PorcentajeComision", dccData.getPercentageCommission());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "TasaDivisaConComision", dccData.getCurrencyRateWithCommission());
		result = RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "TasaDivisaSinComision", dccData.getCurrencyRateWithOutCommission());
		return RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse(result, "NombreEntTermAct", dccData.getNameEntTermAct());
	}

	/**
	 * Accion 20 path of the 0100 read. The app chooses among the service's defer options, failing
	 * with 1026 if the code is not offered. The choice goes to the service with action 20, and the
	 * reply is handed to processEmvDcc, which completes the EMV exchange with the pad.
	 */
	private String processDeferPayment(String codeDeferResultiTPVPC,byte[] msg,RedCLSOperativeWithCardData operativeWithCard) throws RedCLSProcesoErroneoException {
		//Mostramos información de aplazamiento
		RedCLSDeferPaymentData specialOptionList= new RedCLSDeferPaymentData(codeDeferResultiTPVPC);
		String deferCodeApp = pinPadInterface.selectionDeferPayment(specialOptionList);
		if(!specialOptionList.isCodeInList(deferCodeApp)){
			//Error de datos APP
			throw new RedCLSProcesoErroneoException("Se ha recibido un codigo de aplazamiento: "+deferCodeApp+" el cual no esta entre los posibles.",1026);
		}
		return processEmvDcc(callITPVPC(
				"trataOperacionPinPad",
				"http://webservices.pinpad.example/validaConfiguracionPinPad",
				"datosOperXML",
				iTPVPCGeneration
				.MSG_iTPVPC_0020_0100_0210_deferPayment(
						Integer.valueOf(20),
						RedCLSPupUtils
						.recuperaMsgSinCabeceras(msg), operativeWithCard, 1, 978,
						deferCodeApp), this.iTPVPCGeneration.getIdSesion()),operativeWithCard);
	}

	/**
	 * Handles the pad's 0200 read with the same pattern as the 0010 path. 0210 is the notice to
	 * the pad, and the actions are 13, 15 with a currency choice, and 22 with a defer option.
	 * Unknown actions fail with 1010.
	 */
	private String processManualOperation(byte[] msg_0200, RedCLSOperativeWithCardData operativeWithCard) throws RedCLSProcesoErroneoException {
		String responseiTPVPC = null;
		byte[] msg_0210 = null;
		String responseiTPVPC_0210 = null;
		String responseiTPVPC_0100 = null;
		// Peticion MANUAL operByIso = 0200 -> Respuesta MSG0210
		String msg_0210_0200_0010 = this.iTPVPCGeneration.MSG_iTPVPC_0100_0200_0010_0102(null,
				RedCLSPupUtils.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1, 978);
		responseiTPVPC = callITPVPC("trataOperacionPinPad", "http://webservices.pinpad.example/validaConfiguracionPinPad",
				"datosOperXML", msg_0210_0200_0010, this.iTPVPCGeneration.getIdSesion());
		DebugLog.debug(logTag, "respuestaiTPVPC0200:" + responseiTPVPC);		
		int accion = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(
				responseiTPVPC, "Accion"));
		switch (accion) {
		case 13:  
			// Digito Control
			// Avisamos con un MSG0210 para que no le pida otra vez 
			// los datos al establecimiento.

			msg_0210 = RedCLSPupGenerationManager.MSG0210(connectionPinPad.getConfigurationPinPad(),
					1 , "");
			// The pad gets the 0210 before the second service call.
			connectionPinPad.sendMessage(msg_0210);

			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");

			msg_0210_0200_0010 = this.iTPVPCGeneration
			.MSG_iTPVPC_0100_0200_0010_0102(
					Integer.valueOf(accion),
					RedCLSPupUtils
					.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
					978);

			responseiTPVPC_0210 = callITPVPC("trataOperacionPinPad",
					"http://webservices.pinpad.example/validaConfiguracionPinPad", "datosOperXML",
					msg_0210_0200_0010, this.iTPVPCGeneration.getIdSesion());
			DebugLog.debug(logTag, "respuestaiTPVPC0200_13:" + responseiTPVPC_0210);

			// The outcome rule is the same as for the 0010 path: authorised and finished passes,
			// Denegada is returned, and anything else throws 1021.
			if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Resultado").equals("Autorizada")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Estado").equals("F")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Accion").equals("00")){
				Log.i(logTag,"MANUAL -> Operacion finalizada");
			}else{
				if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Resultado").equalsIgnoreCase("Denegada")){
					Log.i(logTag,"MANUAL -> Operacion finalizada, DENEGADA");

				}else{
					throw new RedCLSProcesoErroneoException(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Codigo")+ RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Descripcion"), 1021);

				}
			}
			responseiTPVPC=responseiTPVPC_0210;
			break;
		case 15: 
			// Operacion DCC 
			// Avisamos con un MSG0210 para que no le pida otra vez 
			// los datos al establecimiento.

			msg_0210 = RedCLSPupGenerationManager.MSG0210(connectionPinPad.getConfigurationPinPad(),
					1, "");
			connectionPinPad.sendMessage(msg_0210);

			// The currency is chosen after the pad has been notified, and the choice travels in
			// the follow-up request.
			String dccCurrency=selectDccCurrency(responseiTPVPC);
			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
			msg_0210_0200_0010 = this.iTPVPCGeneration
			.MSG_iTPVPC_0200_0100_0010_monedaTitular(
					Integer.valueOf(accion),
					RedCLSPupUtils
					.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
					978,dccCurrency);
			responseiTPVPC_0100 = callITPVPC("trataOperacionPinPad",
					"http://webservices.pinpad.example/validaConfiguracionPinPad", "datosOperXML",
					msg_0210_0200_0010, this.iTPVPCGeneration.getIdSesion());
			DebugLog.debug(logTag, "respuestaiTPVPC0200_15:" + responseiTPVPC_0100);
			if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equals("Autorizada")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Estado").equals("F")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Accion").equals("00")){
				Log.i(logTag,"MANUAL DCC -> Operacion finalizada");
			}else{
				if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Resultado").equalsIgnoreCase("Denegada")){
					Log.i(logTag,"MANUAL DCC -> Operacion finalizada, DENEGADA");

				}else{
					throw new RedCLSProcesoErroneoException(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Codigo")+ RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Descripcion"), 1021);
				}
			}
			responseiTPVPC=responseiTPVPC_0100;
			break;


		case 22:
			//OPERACION APLAZADO (REFERENCE)
			// Obtenemos las opciones de aplazamiento
			RedCLSDeferPaymentData deferInfo = new RedCLSDeferPaymentData(responseiTPVPC);
			String optPag = pinPadInterface.selectionDeferPayment(deferInfo);
			//chequeamos que el codigoAplazamiento=optPag esté en el rango correspondiente
			if(!deferInfo.isCodeInList(optPag)){
				//No esta entre los posibles
				throw new RedCLSProcesoErroneoException("Se ha recibido un codigo de aplazamiento: "+optPag+" el cual no esta entre los posibles.",1026);
			}

			// For action 22, the chosen defer code goes to the service before the pad is notified.
			msg_0210_0200_0010 = this.iTPVPCGeneration
					.MSG_iTPVPC_0020_0100_0210_deferPayment(
							Integer.valueOf(accion),
							RedCLSPupUtils
							.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
							978,optPag);
			responseiTPVPC_0210 = callITPVPC("trataOperacionPinPad",
					"http://webservices.pinpad.example/validaConfiguracionPinPad", "datosOperXML",
					msg_0210_0200_0010, this.iTPVPCGeneration.getIdSesion());

			// The 0210 is sent only after the service has answered the defer request.
			msg_0210 = RedCLSPupGenerationManager.MSG0210(connectionPinPad.getConfigurationPinPad(),
					1, "");
			connectionPinPad.sendMessage(msg_0210);

			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
			DebugLog.debug(logTag, "respuestaiTPVPC0200_22:" + responseiTPVPC_0210);
			if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Resultado").equals("Autorizada")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Estado").equals("F")&& 
					RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Accion").equals("00")){
				Log.i(logTag,"MANUAL APLAZADO -> Operacion finalizada con \u00e9xito");
			}else{
				if(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Resultado").equalsIgnoreCase("Denegada")){
					Log.i(logTag,"MANUAL APLAZADO -> Operacion finalizada, DENEGADA");

				}else{
					throw new RedCLSProcesoErroneoException(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Codigo")+ RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0210, "Descripcion"), 1021);
				}
			}
			responseiTPVPC=responseiTPVPC_0210;
			break;
		default:
			throw new RedCLSProcesoErroneoException("La acci\u00f3n contenida en el mensaje de respuesta al 0200 es: "+ accion + ", no es v\u00e1lido",1010);
		}
		return responseiTPVPC;
	}

	// OPERATIVA CON TARJETA EMV DCC
	private String processEmvDcc(String responseiTPVPC,
			RedCLSOperativeWithCardData operativeWithCard) throws RedCLSProcesoErroneoException {
		// Finishes an online EMV exchange: the service's MsgPinPad goes to the pad as 0110, and a
		// 0101 must come back. The tag 9F27 result decides what follows. True with an empty
		// tipoinformacion sends a positive 0111 and returns the reply passed in. True with
		// signature information sends nothing more. False or missing sends a negative 0111 and
		// returns a new service reply.
		byte[] msg_0100 = RedCLSPupGenerationManager.MSG0110(connectionPinPad.getConfigurationPinPad(),
				RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "MsgPinPad")));
		expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(101));
		//enviamos el 0110 -> recibimos un 0101
		RedCLSInfoTransactionTime.paymentTimeStatusChange(2006);
		byte[] pupResponse = sendAndReadMsg(msg_0100, expectedMsgIds);
		RedCLSInfoTransactionTime.paymentTimeStatusChange(2007);

		String pupProcesado=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
		if(getMsgId(pupProcesado) != 101){
			throw new RedCLSProcesoErroneoException("Se ha recibido un mensaje: "+getMsgId(pupProcesado)+" donde se espera un 0101",1009);
		}
		Log.i(logTag, "Estado 0101:"+RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "estado"));
		// analizarTagEmv9F27 gives null when the tag is absent, otherwise a Boolean, which the
		// checks below rely on.
		Object tagEMV9F27 =  RedCLSiTPVPCUtils.analizarTagEmv9F27(pupResponse);
		if(tagEMV9F27 == null){
			Log.i(logTag, "El TAG EMV 9F27 no se ha encontrado. no se puede continuar la transacci\u00f3n.");
			// On a missing tag, the request below reads IdentificadorRTS from the earlier service
			// reply while it is built, before responseiTPVPC is overwritten with the new reply.
			msg_0100=RedCLSPupGenerationManager.MSG0111(connectionPinPad.getConfigurationPinPad(), 0,operativeWithCard.getProprietaryData());
			connectionPinPad.sendMessage(msg_0100);
			//AUTORIZACION iTPVPC PIN ONLINE
			responseiTPVPC = callITPVPC("trataOperacionPinPad", "http://webservices.pinpad.example/trataOperacionPinPad",
					"datosOperXML",
					this.iTPVPCGeneration.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(pupResponse),
							RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "IdentificadorRTS"), operativeWithCard, 1, 978),
							this.iTPVPCGeneration.getIdSesion());
			DebugLog.debug(logTag, "respuestaiTPVPC0101:" + responseiTPVPC);
		}else{
			if(((Boolean) tagEMV9F27)){
				Log.i(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");
				//comprobacion del tipo de informacion
				if(RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "tipoinformacion").equals("")){
					Log.i(logTag, "No se ha encontrado firma digitalizada. Transacci\u00f3n finalizada.");
					msg_0100 = RedCLSPupGenerationManager.MSG0111(connectionPinPad.getConfigurationPinPad(), 1,operativeWithCard.getProprietaryData());
					//Operación exitosa!
					RedCLSInfoTransactionTime.paymentTimeStatusChange(2008);
					connectionPinPad.sendMessage(msg_0100);
				}
			}else{
				Log.i(logTag, "El TAG EMV 9F27 ha denegado la transacci\u00f3n. Transacc\u00f3n finalizada.");
				msg_0100=RedCLSPupGenerationManager.MSG0111(connectionPinPad.getConfigurationPinPad(), 0,operativeWithCard.getProprietaryData());
				connectionPinPad.sendMessage(msg_0100);
				//AUTORIZACION iTPVPC PIN ONLINE
				responseiTPVPC = callITPVPC("trataOperacionPinPad", "http://webservices.pinpad.example/trataOperacionPinPad",
						"datosOperXML",
						this.iTPVPCGeneration.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(pupResponse),
								RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "IdentificadorRTS"), operativeWithCard, 1, 978),
								this.iTPVPCGeneration.getIdSesion());
				DebugLog.debug(logTag, "respuestaiTPVPC0101:" + responseiTPVPC);
			}
		}
		return responseiTPVPC;
	}

	private String processEmvOffline(byte[] msg_0200,
			RedCLSOperativeWithCardData operativeWithCard) throws RedCLSProcesoErroneoException {
		// Handles the pad's 0102 read, which the card has already decided. A missing tag 9F27
		// fails with 1011. False sends a 0112 with 0 to the pad and fails with 1006. True sends
		// the read to the service, and the service reply is returned.
		String responseiTPVPC = null;
		Object tagEMV9F27 = RedCLSiTPVPCUtils.analizarTagEmv9F27(msg_0200);
		if (tagEMV9F27 == null) {
			Log.i(logTag,
					"RedCLSOperativa: No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacci\u00f3n.");
			throw new RedCLSProcesoErroneoException("RedCLSOperativa(operativaConTarjeta_EMVOffline):" +
					" No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacci\ufffdn.",1011);
		}
		if (((Boolean) tagEMV9F27)) {
			Log.i(logTag, "tagEMV9F27 TRUE");
			pinPadInterface.actualizacionEstadoOperacion("PAYSYS_0006");
			responseiTPVPC = callITPVPC("trataOperacionPinPad", "http://webservices.pinpad.example/trataOperacionPinPad",
					"datosOperXML", this.iTPVPCGeneration.MSG_iTPVPC_0100_0200_0010_0102(null,
							RedCLSPupUtils.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1, 978), this.iTPVPCGeneration.getIdSesion());
			DebugLog.debug(logTag, "respuestaiTPVPC0102:" + responseiTPVPC);
			int accion = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "Accion"));
			//accion = 0 -> ERROR
			if(accion == 0){
				byte[] msg_0110_OK = RedCLSPupGenerationManager.MSG0110(connectionPinPad.getConfigurationPinPad(),
						RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "MsgPinPad")));
				connectionPinPad.sendMessage(msg_0110_OK);
				Log.i(logTag, "Se ha enviado MSG0112-ERROR");
			}
			return responseiTPVPC;

		} else {
			Log.i(logTag, "tagEMV9F27 FALSE");
			Log.i(logTag,
					"El TAG EMV 9F27 ha denegado la transacci\u00f3n. Transacci\u00f3n EMV OFFLINE finalizada.");
			//Enviamos MSG0112ERROR al Pinpad
			byte[] msg_0110_OK = RedCLSPupGenerationManager.MSG0112(
					connectionPinPad.getConfigurationPinPad(), 0,"");
			connectionPinPad.sendMessage(msg_0110_OK);
			throw new RedCLSProcesoErroneoException(
					"EMVOffline denied by TAGEMV9F27 - Send MSG0112-ERROR",
					1006);
		}
	}

	/**
	 * Given an ArrayList, readExpectedMsg returns the first valid msg received
	 * according the filter apply on the ArrayList.
	 * 
	 * @param arrayMsgs
	 * @return
	 * @throws RedCLSProcesoErroneoException
	 */
	private byte[] readExpectedMsg(List<Integer> arrayMsgs) throws RedCLSProcesoErroneoException {
		// Reads without sending until an id in the list arrives, up to maxAttempts reads. A failed
		// read or id parse is logged and counts as an attempt, and msgId then keeps its earlier
		// value, 0 at the start. Example: a timeout, then 101 while waiting for 100, then 100
		// returns the third message. If the third read also misses, 1009 is thrown.
		byte[] msgRead = null;
		int msgId = 0;
		int attempts = 0;
		do {
			try {
				msgRead = this.connectionPinPad.readStreamTimeOut();
				msgId = Integer.parseInt(RedCLSPupUtils.recuperaStringIdMsg(msgRead));
			} catch (Exception e) {
				Log.e(this.getClass().getName(),""+ e.getLocalizedMessage());
			}
			attempts = attempts + 1;
		} while (!arrayMsgs.contains(msgId) && attempts < this.maxAttempts);
		// Throws only when the last read's id also missed.
		if(attempts == this.maxAttempts && !arrayMsgs.contains(msgId)){
			throw new RedCLSProcesoErroneoException("Class:"+this.getClass().getName()+"The expected msg can not be read in "+maxAttempts+"attempts",1009);
		}
		return msgRead;
	}

	/**
	 * Sends the msg to the PinPad and returns the last msg read, retrying
	 * while the received msg is not one of the expected ones.
	 * 
	 * @param msgSend
	 * @param possibleMsgIds
	 * @return
	 * @throws RedCLSProcesoErroneoException
	 */
	private byte[] sendAndReadMsg(byte[] msgSend, List<Integer> possibleMsgIds)
			throws RedCLSProcesoErroneoException {
		// Sends msgSend and reads one reply per pass, resending the same message after a timeout
		// or an unexpected id, up to maxAttempts passes. A reply whose id is not numeric stops the
		// loop and is returned unmatched. Example: timeout, wrong id, timeout gives numAttemps 3
		// and throws 1009 after three sends, while a timeout then the expected id returns on the
		// second send. Errors from sendMessage propagate unchanged.
		byte[] pupResponse = null;
		int id = 0, numAttemps = 0;
		boolean retry;
		do {
			this.connectionPinPad.sendMessage(msgSend);
			try {
				pupResponse = this.connectionPinPad.readStreamTimeOut();
			} catch (TimeoutException e) {
				Log.e(this.getClass().getName(),"Exception in recieve or send msg, retrying the last msg send to PinPad if possible");
				numAttemps = numAttemps + 1;
				retry = true;
				// continue in a do-while jumps to the loop condition, which is why retry is set
				// before it.
				continue;
			}
			try {
				id = Integer.parseInt(RedCLSPupUtils.recuperaStringIdMsg(pupResponse));
			} catch (NumberFormatException ne) {
				Log.w(logTag,"NumberFormatException in getting ID msg.");
				// Se deja de reintentar y se devuelve el mensaje leido
				retry = false;
				continue;
			}
			// A matching id leaves the loop without raising numAttemps, so the check below cannot
			// throw on that path.
			if (possibleMsgIds.contains(id) ){//id igual al esperado, se ha llegado al fin.
				break;
			}
			numAttemps = numAttemps + 1;
			retry = true;
		} while (retry && numAttemps < this.maxAttempts);
		if (numAttemps == this.maxAttempts) {
			throw new RedCLSProcesoErroneoException("Class:"+this.getClass().getName()+"No more retries possible, the expected response msg can not be read in "+maxAttempts+"attempts",1009);
		}
		return pupResponse;
	}

	private RedCLSTerminalData getTerminalData() {
		return terminalData;
	}

	private RedCLSConnectionPinPad getConnectionPinPad() {
		return connectionPinPad;
	}

	private void setTerminalData(RedCLSTerminalData terminalData) {
		this.terminalData = terminalData;
	}

	/**
	 * Accion 7 path. It sends the currency choice, "true" or "false", to the service. Only a reply
	 * with Accion 05 and EnvRespPinPad true leads to more steps: the ARC is taken from tag 8A,
	 * MsgPinPad goes to the pad as 0110, and a 0101 must follow, whose tag 9F27 is handled as in
	 * processEmvDcc except that a missing tag fails with 1011. Any other reply is returned
	 * untouched.
	 */
	private String processDccCurrency(int accion, byte[] msg_0200, RedCLSOperativeWithCardData operativeWithCard, String currency)
			throws RedCLSProcesoErroneoException {
		//ENVIAR AL iTPVPC LA MONEDA SELECCIONADA
		String responseiTPVPC_0100 = callITPVPC(
						"trataOperacionPinPad",
						"http://webservices.pinpad.example/trataOperacionPinPad",
						"datosOperXML",
						this.iTPVPCGeneration
						.MSG_iTPVPC_0200_0100_0010_monedaTitular(
								Integer.valueOf(accion),
								RedCLSPupUtils
								.recuperaMsgSinCabeceras(msg_0200), operativeWithCard, 1,
								978,currency),
								this.iTPVPCGeneration.getIdSesion());
		DebugLog.debug(logTag, "respuestaiTPVPC0100moneda:" + responseiTPVPC_0100);

		// Parsing Accion here throws on a non-numeric value. The branch below compares the raw
		// text, so it must read exactly 05.
		accion = Integer.parseInt(RedCLSXmlParser.parserCampoRespuesta(
				responseiTPVPC_0100, "Accion"));
		if (RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "Accion")
				.equals("05")
				&& RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100,
						"EnvRespPinPad").equals("true")) {
			byte[] msg_0100 = RedCLSPupGenerationManager.MSG0110(connectionPinPad.getConfigurationPinPad(), 
					RedCLSiTPVPCUtils.hexToString(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "MsgPinPad")));

			//TAG ARC para el PlugIn
			this.arcValue = RedCLSiTPVPCUtils.analizarTagEmv8AARC(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100,"MsgPinPad"));

			expectedMsgIds.clear();expectedMsgIds.add(Integer.valueOf(101));
			byte[] pupResponse = sendAndReadMsg(msg_0100, expectedMsgIds);	
			String pupProcesado=RedCLSPupProcessingManager.responseProcess(connectionPinPad.getConfigurationPinPad(), pupResponse);
			if(getMsgId(pupProcesado)!= 101){
				throw new RedCLSProcesoErroneoException("Se ha recibido un mensaje: "+getMsgId(pupProcesado)+" donde se espera un 0101",1009);
			}
			Log.i(logTag, "(DCC)Estado 0101:"+RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "estado"));
			Object tagEMV9F27 =  RedCLSiTPVPCUtils.analizarTagEmv9F27(pupResponse);
			if(tagEMV9F27 == null){
				throw new RedCLSProcesoErroneoException("RedCLSOperativa(operativaConTarjeta_TransaccionEmvDccAplicacion):" +
						" No se ha encontrado el Tag EMV 9F27 en el mensaje , no se puede continuar la transacci\ufffdn.",1011);
			}
			if(((Boolean) tagEMV9F27)){
				Log.i(logTag, "TagEMV9F27 con valor de criptograma TC correcto (\"4\").");
				//comprobacion del tipo de información
				if(RedCLSXmlParser.parserCampoRespuesta(pupProcesado, "tipoinformacion").equals("")){
					Log.i(logTag, "No se ha encontrado firma digitalizada. Transaccion finalizada.");
					byte[] msg0111 = RedCLSPupGenerationManager.MSG0111(connectionPinPad.getConfigurationPinPad(), 1,operativeWithCard.getProprietaryData());
					connectionPinPad.sendMessage(msg0111);
				}else{
					Log.i(logTag, "Se ha encontrado informacion sobre la firma.");
				}
			}else{
				Log.i(logTag, "El TAG EMV 9F27 ha denegado la transacci\u00f3n. Transacc\u00f3n finalizada.");
				// On a denial the pad gets a negative 0111 and the service is asked again, so the
				// returned value becomes that second reply.
				byte[] msg0111 = RedCLSPupGenerationManager.MSG0111(connectionPinPad.getConfigurationPinPad(), 0,operativeWithCard.getProprietaryData());
				connectionPinPad.sendMessage(msg0111);

				//iTPVPC 0101 Pin Online
				responseiTPVPC_0100 = callITPVPC("trataOperacionPinPad", "http://webservices.pinpad.example/trataOperacionPinPad",
						"datosOperXML",
						this.iTPVPCGeneration.MSG_iTPVPC_0101(RedCLSPupUtils.recuperaMsgSinCabeceras(pupResponse),
								RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC_0100, "IdentificadorRTS"), operativeWithCard, 1, 978),
								this.iTPVPCGeneration.getIdSesion());
				DebugLog.debug(logTag, "respuestaiTPVPC0101:" + responseiTPVPC_0100);
			}	
		}
		return responseiTPVPC_0100;
	}

	/**
	 * Copies the ten DCC fields of a service reply into a new dccSelectionData, lets the app
	 * choose, and maps the choice: the foreign code gives "true", the original currency "false".
	 * Null or any other value fails with 1015. If both codes are equal, the first test wins and
	 * "true" is returned. ImporteDivisa must parse as a float, or Float.parseFloat throws.
	 */
	private String selectDccCurrency (String responseiTPVPC) throws RedCLSProcesoErroneoException{
		//Extraemos y enviamos al PlugIn la info DCC
		//PlugIn decidirá cual usar y devolverá el resultado
		this.dccSelectionData=new RedCLSDccSelectionData();
		this.dccSelectionData.setOriginalAmount(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "ImporteOriginal"));
		this.dccSelectionData.setOriginalCurrency(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "MonedaOriginal"));
		this.dccSelectionData.setCurrencyChangeAmount(Float.parseFloat(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "ImporteDivisa")));
		this.dccSelectionData.setCurrencyChangeCode(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "CodigoDivisa"));
		this.dccSelectionData.setCurrencyChangeName(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "NombreDivisa"));
		this.dccSelectionData.setCurrencyChangeSymbol(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "SimboloDivisa"));
		this.dccSelectionData.setPercentageCommission(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "PorcentajeComision"));
		this.dccSelectionData.setCurrencyRateWithCommission(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "TasaDivisaConComision"));
		this.dccSelectionData.setCurrencyRateWithOutCommission(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "TasaDivisaSinComision"));
		this.dccSelectionData.setNameEntTermAct(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "NombreEntTermAct"));

		String currencySelectedByApp = this.pinPadInterface.seleccionMonedaPagoDCC(dccSelectionData);
		if(currencySelectedByApp!=null){
			if(currencySelectedByApp.equals(dccSelectionData.getCurrencyChangeCode())){//DCC
				return "true";
			}else if(currencySelectedByApp.equals(dccSelectionData.getOriginalCurrency())){//Original
				return "false";
			}
		}
		//Error
		throw new RedCLSProcesoErroneoException(this.getClass().getName()
				+": El valor de la moneda utilizada no es v\u00e1lido: "
				+ currencySelectedByApp, 1015);

	}

	/**
	 * Every web service request goes through here. Without network connectivity, as reported
	 * through the app context, it fails with 1004 before sending. A non-empty IdSesion in the
	 * reply replaces the generator's session id, which later requests pass back through
	 * getIdSesion(), so iTPVPCGeneration must exist before the first call.
	 */
	private String callITPVPC(String wsOperation, String wsOperationCode,
			String xmlField, String xmlIn, String sesionId)
					throws RedCLSProcesoErroneoException {
		Log.i(logTag, "WSConActualizacionSession - M:" + wsOperation + "A:" + wsOperationCode);
		if (!RedCLSiTPVPCUtils.isConnected(this.pinPadInterface.getContext())) {
			throw new RedCLSProcesoErroneoException("No existe conectividad.", 1004);
		}
		String responseiTPVPC = this.iTPVPCConnection
				.peticioniTPVPC(wsOperation, wsOperationCode, xmlField, xmlIn,
						sesionId, this.getTerminalData().merchantKey);
		if (!RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "IdSesion").equals("")) {
			Log.i(logTag, "Fijado IdSesion en iTPVPC");
			this.iTPVPCGeneration.setIdSesion(RedCLSXmlParser.parserCampoRespuesta(responseiTPVPC, "IdSesion"));
		}
		Log.i(logTag, "Se ha obtenido respuesta a la petici\u00f3n realizada");
		return responseiTPVPC;
	}

	/**
	 * Maps the pad's protocol version to the version string sent with the 2010 request: 15 gives
	 * 5.1, while 14 and every other value give 4.1.
	 */
	private String getVersionForPup(int pupVersion){
		String result="";
		switch (pupVersion) {
		case 14:
			result = "4.1";
			break;
		case 15:
			result = "5.1";
			break;	
		default:
			result = "4.1";
			break;
		}
		return result;
	}
}
