package com.zenvatix.siobase.components.fileexplorer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.R;
import com.zenvatix.siobase.components.cComponentsCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class SioFile_ExplorerActivity extends AppCompatActivity {

	// Objetos XML
	private ImageButton newButton, parentButton, rootButton;
	private Button pasteButton, exportButton;
	private ListView ListViewFiles;
	private TextView location;

	private AlertDialog.Builder infoDialog = null;

	// Variables y propiedades de tipo cadena de texto
	private String root;
	private String currentPath;

	private String infoExtra;

	//Variables de tipo boleana
	private boolean copyStatus, cutStatus;
	boolean isFirstKeyPress;

	//Variables de tipo entera
	private int dialogTime;

	// Listas que almacenan el path de los archivos
	private ArrayList<File> listFile = null;
	private ArrayList<String> path = null;

	// Tiempo y caducidad de alerta y contexto
	Calendar timeFirstKeyPress;
	private File tempFile; // Variable que contendra los archivos copiados/cortados

	ActionBar actionBar = null;

	OnItemClickListener OICLFiles = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view,
								int position, long id) {

			// Fichero/carpeta seleccionado
			File file = new File(path.get(position));

			// Si es un directorio comprobamos que pueda leerse
			if (file.isDirectory()) {

				// Si puede leerse cargar el directorio
				if (file.canRead())
					getDirectyory(path.get(position));
				else {
					new AlertDialog.Builder(context)
							.setIcon(R.drawable.logo_file_explorer)
							.setTitle("[" + file.getName() + "]. " + cComponentsCommon.getMasterLanguageString("FE_UNREADABLE_FOLDER"))
							.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							}).show();
				}
			}else
			{
				// Picking a file returns RESULT_OK with the folder in Path and the bare name in
				// File, then closes the explorer.
				Intent callingIntent = new Intent();
				String PPATH = currentPath;
				// A trailing "/" is added unless present. "/sdcard/docs" becomes "/sdcard/docs/",
				// and "/" stays "/".
				if (PPATH.lastIndexOf("/")<PPATH.length()-1) {
					PPATH += "/";
				}
				callingIntent.putExtra("Path", PPATH);
				callingIntent.putExtra("File", file.getName());
				callingIntent.putExtra("InfoExtra", infoExtra);
				setResult(RESULT_OK, callingIntent);
				finish();
			}
		}
	};

	/**
	 * Metodo onCreate
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SetActionBar();

		// Pantalla completa
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// SelectFolderToSave decides whether the export button is shown. Without it, only picking
		// a file ends the explorer with a result.
		isSelectFolderToSave=getIntent().getBooleanExtra("SelectFolderToSave",false);
		infoExtra = getIntent().getStringExtra("InfoExtra");

		// Cargar layout y botones
		setContentView(R.layout.file_explorer_main);
		newButton = (ImageButton) findViewById(R.id.new_button);
		parentButton = (ImageButton) findViewById(R.id.parent_button);
		pasteButton = (Button) findViewById(R.id.paste_button);
		rootButton = (ImageButton) findViewById(R.id.root_button);
		exportButton =(Button)findViewById(R.id.save_button);

		pasteButton.setText(cComponentsCommon.getMasterLanguageString("FE_PASTE"));
		exportButton.setText(cComponentsCommon.getMasterLanguageString("FE_EXPORT"));

		// The export button is only shown in folder-selection mode.
		if (!isSelectFolderToSave)
			exportButton.setVisibility(View.GONE);

		ListViewFiles = (ListView) findViewById(R.id.listView_files);
		ListViewFiles.setOnItemClickListener(OICLFiles);
		registerForContextMenu(ListViewFiles);

		location = (TextView) findViewById(R.id.location);

		// Listeners.
		setNewButton();
		setPasteButton();
		setExportButton();

		setInfoDialog();

		// Carga la ruta recibida en el intent, o la raiz si no hay ninguna
		String cPath = getIntent().getStringExtra("CurrentPath");
		// The InfoExtra extra read above is kept, so the InfoExtra returned to the caller is the
		// caller's own value.
		// With no usable CurrentPath the explorer opens at root, "/sdcard" unless an unreadable
		// folder has already switched it.
		if (pBasics.isNotNullAndEmpty(cPath)) {
			getDirectyory(cPath);
		} else {
			getDirectyory(root);
		}



	}

	private boolean isSelectFolderToSave=false;

	public static Boolean IsHoneycomb() {
		// Can use static final constants like HONEYCOMB, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return 	android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	public  void SetActionBar(){
		// The action bar is only set up on API 11 and newer. It is created and styled once, and
		// the title is set on every call.
		if(IsHoneycomb()){
			// is only available on Honeycomb or newer systems

			if (actionBar == null) {
				actionBar=getSupportActionBar();
				actionBar.setBackgroundDrawable( new ColorDrawable(Color.parseColor("#0D47A1") ) );
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}

			actionBar.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILEEXPLORER"));

		}
	}

	/**
	 * Metodo onConfigurationChanged
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Metodo onCreateContextMenu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();

		// Recoger datos del menu
		if (view.getId() == R.id.listView_files) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// Titulo del menú
			menu.setHeaderTitle(ListViewFiles.getAdapter().getItem(info.position).toString());
			// Opciones del menu
			inflater.inflate(R.menu.file_explorer_options, menu);
            //Strings traducidos
			menu.findItem(R.id.opcion_properties).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_PROPERTIES"));
			menu.findItem(R.id.option_copy).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_COPY"));
			menu.findItem(R.id.opcion_cut).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_CUT"));
			menu.findItem(R.id.opcion_delete).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_DELETE"));
			menu.findItem(R.id.opcion_rename).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_RENAME"));
			menu.findItem(R.id.opcion_send).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_SEND"));
			menu.findItem(R.id.opcion_close).setTitle(cComponentsCommon.getMasterLanguageString("FE_OPTION_CLOSE"));
		}
	}

	/**
	 * Metodo onContextItemSelected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean toReturn = true;

		// Recoger path del menu
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The adapter is built over listFile, so each item is a File.
		File file = (File) ListViewFiles.getAdapter().getItem(
				info.position);

		// Acciones de las opciones del menu
		int itemId = item.getItemId();
		if (itemId == R.id.option_copy) {
			copyFile(file);
			Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
		} else if (itemId == R.id.opcion_cut) {
			cutFile(file);
			Toast.makeText(this, R.string.cutted_to_clipboard, Toast.LENGTH_SHORT).show();
		} else if (itemId == R.id.opcion_delete) {
			deleteFile(file);
		} else if (itemId == R.id.opcion_properties) {
			showProperties(file);
		} else if (itemId == R.id.opcion_rename) {
			renameFile(file);
		} else if (itemId == R.id.opcion_send) {
			sendFileToMail(file);
		} else if (itemId == R.id.opcion_close) {
			// Por defecto cerrar el menu contextual
			toReturn = true;
		} else {
			toReturn = super.onContextItemSelected(item);
		}

		return toReturn;
	}

	/**
	 * Metodo onKey
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean toReturn = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			// Navegar por los directorios de fichero/carpeta si el nombre del
			// fichero/carpeta es distinto al raiz (root)
			if (currentPath.equals("/") || currentPath.equalsIgnoreCase("/mnt"))
			{
				// Just when entering in the first time
				if (isFirstKeyPress == false) {

					isFirstKeyPress = true;
					Calendar fechaActual = Calendar.getInstance();

					timeFirstKeyPress = fechaActual;

					Toast.makeText(this,
							cComponentsCommon.getMasterLanguageString("VUELVAAPULSARSALIR"),
							Toast.LENGTH_SHORT).show();
				} else
				// Just when entering in the second time
				{

					// Validate number of seconds come between firt press, and
					// second press
					Calendar fechaSegs = Calendar.getInstance();

					long diffSeg = (fechaSegs.getTime().getTime() - timeFirstKeyPress
							.getTime().getTime());

					// Finished all the file explorer application
					if (diffSeg <= 5000) {
						Intent callingIntent = new Intent();
						callingIntent.putExtra("Path", "");
						callingIntent.putExtra("InfoExtra", "");
						setResult(RESULT_CANCELED, callingIntent);
						finish();
					} else {
						isFirstKeyPress = true;
						Calendar fechaActual = Calendar.getInstance();
						timeFirstKeyPress = fechaActual;
						Toast.makeText(
								this,
								cComponentsCommon.getMasterLanguageString("VUELVAAPULSARSALIR"),
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
					// Anywhere else, back moves to the parent folder. "/" never gets here, so
					// getParent is not null.
					File f = new File(currentPath);
					getDirectyory(f.getParent());
			}

			break;
		}

		// Otras teclas
		default: {
			// Other keys return false, so the activity passes them on instead of using them.
			toReturn = false;
			break; // No capturamos otras teclas
		}
		}

		return toReturn;
	}

	private void setExportButton() {
		exportButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// pQuestion.Run() is expected to return the user's answer. Confirming returns the
				// current folder with an empty File.
				pQuestion PQ = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("DESEASELECCIONARESTACARPETA"), SioFile_ExplorerActivity.this);
				if (PQ.Run()) {
					Intent callingIntent = new Intent();
					String PPATH = currentPath;
					if (PPATH.lastIndexOf("/")<PPATH.length()-1) {
						PPATH += "/";
					}
					callingIntent.putExtra("Path", PPATH);
					callingIntent.putExtra("File", "");
					callingIntent.putExtra("InfoExtra", infoExtra);
					setResult(RESULT_OK, callingIntent);
					finish();
				}
			}
		});
	}



	/**
	 * Metodo Listener del boton new
	 */
	private void setNewButton() {

		newButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// Variables
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				final EditText input = new EditText(context);

				// Input del alert
				alert.setView(input).setTitle(cComponentsCommon.getMasterLanguageString("FE_NEW_FOLDER"))
						.setMessage(cComponentsCommon.getMasterLanguageString("FE_NEW_FOLDER_NAME"));

				// Botón de aceptar
				alert.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Variable que almacena la cadena leída en el input
						// Para ello tambien hay que hacer trim para quitar los espacios en blanco
						String name = input.getText().toString().trim();

						// Comprobamos que la variable name no esté vacia
						if (!name.equals("")) {

							// Variables
							FileExplorer fm = new FileExplorer();
							AlertDialog infoAlert = null;

							// Si el directorio no se crea significa que ya existe uno con el mismo nombre
							if (fm.newFolder(currentPath, name)) {
								// One shared builder is used for every result message. Each action
								// sets its title and message before create(), so nothing carries
								// over from the last message.
								infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_OK")).setMessage(
												name + " "+ cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_IN") + " " + currentPath);

							} else {
								infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_KO")).setMessage(
												name + " "+ cComponentsCommon.getMasterLanguageString("FE_NEW_DIR_IN") + " " + currentPath);
							}
							// Setear el timer para controlar el tiempo de vida de la ventana de alerta.
							infoAlert = infoDialog.create();
							infoAlert.show();
							setTimer(infoAlert);

							// update.
							getDirectyory(currentPath);
						}
					}
				});

				// Botón de cancelar
				alert.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				// Al crear alert
				alert.show();
			}
		});
	}

	/**
	 * Metodo Listener del boton paste
	 */
	private void setPasteButton() {

		pasteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				if (tempFile != null) {

					String targetPath;

					// The separator is only added when not at "/". Pasting "a.txt" gives "/a.txt"
					// at the root and "/sdcard/a.txt" in "/sdcard".
					if (currentPath.equals("/")) {
						targetPath = currentPath + tempFile.getName();

					} else {
						targetPath = currentPath + "/" + tempFile.getName();

					}

					if (tempFile.isDirectory()) {

						if (copyStatus) {
							alert.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_DIR"))
									.setMessage(tempFile.getAbsolutePath()+ " -> " + targetPath);

						} else if (cutStatus) {
							alert.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_DIR"))
									.setMessage(tempFile.getAbsolutePath()+ " -> " + targetPath);
						}
					} else {
						if (copyStatus) {
							alert.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_FILE"))
									.setMessage(tempFile.getAbsolutePath()+ " -> " + targetPath);
						} else if (cutStatus) {
							alert.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_FILE"))
									.setMessage(tempFile.getAbsolutePath()+ " -> " + targetPath);
						}
					}

					alert.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {

									// Variables.
									FileExplorer fm = new FileExplorer();
									AlertDialog infoAlert = null;

									// Copiar directorios y ficheros.
									boolean isDirectory = tempFile.isDirectory();
									if (fm.pasteFile(tempFile, currentPath,
											copyStatus, cutStatus)) {

										// Si el fichero era un directorio, o un fichero, se recargaran directorio y fichero
										if (isDirectory) {

											if (copyStatus) {
												infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_DIR_OK"))
														.setMessage(tempFile.getName()+ " "+ cComponentsCommon.getMasterLanguageString("FE_COPIED_TO")+ " "+ currentPath);
											} else {
												infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_DIR_OK"))
														.setMessage(tempFile.getName()+ " "
																+ cComponentsCommon.getMasterLanguageString("FE_CUTTED_TO")+ " "+ currentPath);
											}

										} else {

											if (copyStatus) {
												infoDialog .setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_FILE_OK"))
														.setMessage(tempFile.getName()+ " "+ cComponentsCommon.getMasterLanguageString("FE_COPIED_TO")+ " "+ currentPath);
											} else {
												infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_FILE_OK"))
														.setMessage(tempFile.getName()+ " "
																+ cComponentsCommon.getMasterLanguageString("FE_CUTTED_TO")+ " "+ currentPath);
											}
										}

									} else { // Si el destino no se pudo crear suministramos un mensaje
										// de error

										if (tempFile.isDirectory()) {

											if (copyStatus) {
												infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_DIR_KO"))
														.setMessage(tempFile.getName() + " -> "+ currentPath);
											} else {
												infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_DIR_KO"))
														.setMessage(tempFile.getName() + " -> " + currentPath);
											}

										} else {

											if (copyStatus) {
												infoDialog
														.setTitle(cComponentsCommon.getMasterLanguageString("FE_COPY_FILE_KO"))
														.setMessage(tempFile.getName() + " -> "+ currentPath);
											} else {
												infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_CUT_FILE_KO"))
														.setMessage(tempFile.getName() + " -> "+ currentPath);
											}
										}
									}

									// Setear el timer para controlar el tiempo de vida de la ventana de alerta.
									infoAlert = infoDialog.create();
									infoAlert.show();
									setTimer(infoAlert);

									// Inicializar el flag de copia/corte y
									// ocultar el botón paste.
									tempFile = null;
									copyStatus = false;
									cutStatus = false;
									pasteButton.setVisibility(View.GONE);

									// Actualizar listView.
									getDirectyory(currentPath);
								}
							});

					alert.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									dialog.cancel();
								}
							});

					alert.show();
				}
			}
		});
		// The paste button starts hidden and is only shown by copyFile or cutFile.
		pasteButton.setVisibility(View.GONE);
	}

	/**
	 * Metodo para copy
	 */
	private void copyFile(File file) {

		// Copy and cut share tempFile, and each clears the other flag, so at most one of
		// copyStatus and cutStatus is true.
		tempFile = file;
		copyStatus = true;
		cutStatus = false;
		pasteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Metodo para cut
	 */
	private void cutFile(File file) {

		tempFile = file;
		cutStatus = true;
		copyStatus = false;
		pasteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Metodo para delete
	 */
	private void deleteFile(final File file) {

		// Variables.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = null;

		// Borrar directorios y ficheros.
		if (file.isDirectory()) {
			builder.setTitle(cComponentsCommon.getMasterLanguageString("FE_DELETE_FOLDER"));
		} else {
			builder.setTitle(cComponentsCommon.getMasterLanguageString("FE_DELETE_FILE"));
		}

		builder.setMessage(file.getName())
				.setCancelable(false)
				.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Variables.
								FileExplorer fm = new FileExplorer();
								AlertDialog infoAlert = null;
								// The type is read before deleting because once the entry is gone
								// isDirectory() returns false, and the wrong message would be
								// shown.
								boolean isDirectory = file.isDirectory();

								// Borrar fichero de la SDcard.
								if (fm.deleteFile(file.getAbsolutePath())) {

									// Ventana de aviso.
									if (isDirectory) {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_DELETED_OK"))
												.setMessage(file.getName());
									} else {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_DELETED_OK"))
												.setMessage(file.getName());
									}

								} else {

									// Ventana de error.
									if (isDirectory) {
										infoDialog
												.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_DELETED_KO"))
												.setMessage(file.getName());
									} else {
										infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_DELETED_KO"))
												.setMessage(file.getName());
									}
								}

								// Setear el timer para controlar el tiempo de vida de la ventana de alerta.
								infoAlert = infoDialog.create();
								infoAlert.show();
								setTimer(infoAlert);

								// Actualizar listView.
								getDirectyory(currentPath);
							}
						})
				.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Metodo que lista todos los directorios de la SDcard
	 */
	private void getDirectyory(String requestedPath) {

		// A path that is not a directory, such as a file path passed in as CurrentPath, is
		// replaced by its parent, so the list always shows a folder.
		File fTemporal = new File(requestedPath);
		if (!fTemporal.isDirectory()) {
			requestedPath=fTemporal.getParent();
		}

		// Al elemento seleccionado
		final File f = new File(requestedPath);

		// Comprobamos que pueda ser leido
		if (!f.canRead() && !"/mnt".equals(requestedPath)) {
			// An unreadable folder other than "/mnt" switches the root to "/mnt" and lists that
			// instead, so the root button also leads to "/mnt" from now on.
			root = "/mnt";
			getDirectyory(root);
		} else {

			/**
			 * Nueva forma de cargar los ficheros de cada directorial; y
			 * ademas clasificarlos por orden alfabetico. Sin diferenciar entre
			 * directorios y archivos.
			 */

			ArrayList<File> listFileTemp = new ArrayList<File>();
			ArrayList<String> pathTemp = new ArrayList<String>();

			File[] files = f.listFiles();

			// When listFiles returns null, nothing changes: currentPath, the location label and
			// the list keep showing the previous folder.
			if (files != null) {

				path = new ArrayList<String>();
				listFile = new ArrayList<File>();

				// Mostrar ruta ultima
				location.setText(cComponentsCommon.getMasterLanguageString("FE_LOCATION") + " "+ requestedPath);

				// Quardar la última ruta
				currentPath = requestedPath;

				// Ordenamos los elementos resultantes
				Arrays.sort(files,
						new Comparator<File>() {
							public int compare(File f1, File f2) {
								return f1.getName().compareToIgnoreCase(
										f2.getName());
							}
						});

				// Listener boton root
				rootButton.setOnClickListener(new OnClickListener() {
					// This reads the root field at click time, so it follows a change of root to
					// "/mnt".
					public void onClick(View view) {

						// Cargar root
						getDirectyory(root);
					}
				});

				// Listener boton parentButton
				parentButton.setOnClickListener(new OnClickListener() {
					// This uses f from the listing that set up the listener. Each successful
					// listing sets the listener again, so it always points to the folder shown.
					public void onClick(View view) {
						// Cargar directorio padre
						getDirectyory(f.getParent());
					}
				});

				// Activar/desactivar botón parentButton (/sdcard)
				if (requestedPath.equals("/")) {
					parentButton.setVisibility(View.GONE);
				} else {
					parentButton.setVisibility(View.VISIBLE);
				}

				// Hidden entries are skipped. listFile and path are filled in the same order, so a
				// list position indexes both; the click listener relies on this through
				// path.get(position).
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					if (file.isHidden()) {
						continue;
					}

					// Guardar path real
					if (file.isDirectory()) {
						listFile.add(file);
						path.add(file.getPath());

					} else {
						listFileTemp.add(file);
						pathTemp.add(file.getPath());
					}
				}

				// Añadir los ficheros detras de los directorios
				for (File temp : listFileTemp) {
					listFile.add(temp);
				}

				// Añadir las rutas de los ficheros detras de las de los directorios
				for (String temp : pathTemp) {
					path.add(temp);
				}

				// Mostrar resultados
				ListViewFiles.setAdapter(new FileAdapter(this,R.layout.file_explorer_row, listFile));
			}
		}
	}

	/**
	 * Metodo para rename
	 */
	private void renameFile(File file) {

		// Variables
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		final EditText input = new EditText(context);

		// Mostrar el cursor rápidamente en la barra de edición
		if (file.isFile()) {
			// For files, only the part before the last "." is offered for editing. "photo.jpg"
			// shows "photo", and "a.tar.gz" shows "a.tar".
			int position = file.getName().lastIndexOf(".");

			String name;

			if (position == -1) {
				name = file.getName();
			} else {
				name = file.getName().substring(0, position);
			}

			input.setText(name);
			input.setSelection(name.length());

		} else {
			input.setText(file.getName());
			input.setSelection(input.getText().length());
		}

		// Input del alert
		alert.setView(input);

		// Mensaje del alter según el tipo de elemento seleccionado
		if (file.isDirectory()) {
			alert.setTitle(cComponentsCommon.getMasterLanguageString("FE_RENAME_DIR")).setMessage(
					cComponentsCommon.getMasterLanguageString("FE_RENAME_DIR_ENTERNAME") + " "+ file.getName());
		} else {
			alert.setTitle(cComponentsCommon.getMasterLanguageString("FE_RENAME_FILE")).setMessage(
					cComponentsCommon.getMasterLanguageString("FE_RENAME_FILE_ENTERNAME") + " "+ file.getName());
		}

		// Botón de aceptar
		alert.setPositiveButton(cComponentsCommon.getMasterLanguageString("Aceptar"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				// Variables
				FileExplorer fm = new FileExplorer();
				AlertDialog infoAlert = null;
				// The type is read before renaming because after the rename this File's path no
				// longer exists, so isDirectory() would return false.
				boolean isDirectory = file.isDirectory();
				String newName = null;

				// Si se trata de un fichero se tratará el path sin su extensión.
				// newName tendrá solo el path sin extensión y sin ".". Necesario para la condición IF.
				if (file.isFile()) {

					// Obtener la extensión del fichero
					int position = file.getName().lastIndexOf(".");
					String extension;

					if (position == -1) {
						newName = input.getText().toString().trim();

					} else {
						extension = file.getName().substring(position);
						newName = input.getText().toString().trim() + extension;
					}

				} else {
					newName = input.getText().toString().trim();
				}

				// Renombrar el elemento en la ruta actual
				if (fm.renameFile(file, currentPath, newName)) {

					if (isDirectory) {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_RENAMED_OK")).setMessage(
										file.getName() + " -> " + newName);
					} else {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_RENAMED_OK")).setMessage(
										file.getName() + " -> " + newName);
					}

				} else {
					if (isDirectory) {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_DIR_RENAMED_KO")).setMessage(
										file.getName() + " -> " + newName);
					} else {
						infoDialog.setTitle(cComponentsCommon.getMasterLanguageString("FE_FILE_RENAMED_KO")).setMessage(
										file.getName() + " -> " + newName);
					}
				}

				// Setear el timer para controlar el tiempo de vida de la ventana de alerta.
				infoAlert = infoDialog.create();
				infoAlert.show();
				setTimer(infoAlert);

				// Actualizar listView.
				getDirectyory(currentPath);

			}
		});

		// Botón de cancelar
		alert.setNegativeButton(cComponentsCommon.getMasterLanguageString("Cancelar"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		// Al crear alert
		alert.show();
	}

	/**
	 * Metodo para enviar un fichero por mail
	 */
	private void sendFileToMail(File file) {

		// Variables.
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// a content Uri from the app's FileProvider: from SDK 24 a file:// Uri may not leave the app
		sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file));
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,context.getResources().getString(R.string.mail_subject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n"+ context.getResources().getString(R.string.mail_body));
		startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.send_file)));
	}

	/**
	 * Metodo para generar y mostrar los AlertDialogs de información
	 */
	private void setInfoDialog() {
		infoDialog = new AlertDialog.Builder(this);
		infoDialog.setCancelable(true);
	}

	/**
	 * Metodo para asignar un tiempo de duración a la claseVentana con
	 * información
	 */
	private void setTimer(final AlertDialog aDialog) {

		// Variables.
		final Timer t = new Timer();

		// The dialog is dismissed after dialogTime ms, 2200 by default. The timer is cancelled
		// afterwards so its thread does not stay alive.
		t.schedule(new TimerTask() {
			public void run() {
				aDialog.dismiss();
				t.cancel();
			}
		}, dialogTime);
	}

	/**
	 * Metodo para mostrar las propiedades del fichero
	 */
	private void showProperties(File file) {

		// Variables.
		FileExplorer fm = new FileExplorer();
		String type ;
		String size = fm.getSize(file);

		// Personalizar ventana de información
		Dialog dialog = new Dialog(context, R.style.NewDialogWithTitle);
		dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_dialog);

		dialog.setTitle(R.layout.image_dialog);

		// Seteamos imagen resultante segun el tipo de fichero
		ImageView imageView = (ImageView) dialog.findViewById(R.id.typeFile);
		imageView.setImageResource(fm.getIcon(file));

		// Seteamos el tamaño de archivo
		type = cComponentsCommon.getMasterLanguageString("FE_TIPO_FILE");
		if (file.isDirectory()) {
			// For folders, the folder and file counts come from the same FileExplorer instance
			// that computed the size above.
			size += ", " + fm.getnumFolders() + " "+ cComponentsCommon.getMasterLanguageString("FE_DIRECTORIOS")
					+ ", " + fm.getnumFiles() + " "+ cComponentsCommon.getMasterLanguageString("FE_ARCHIVOS");
			type = cComponentsCommon.getMasterLanguageString("FE_TIPO_DIR");
		} else {
			type = cComponentsCommon.getMasterLanguageString("FE_TIPO_FILE");
		}

		// Seteamos el preview y dentro de este la imagen resultante
		if (fm.isImage(file)) {
			ImageView previewView = (ImageView) dialog.findViewById(R.id.imagePreview);
			previewView.setImageBitmap(getBitmap(file));
			previewView.setVisibility(View.VISIBLE);
		} else {
			ImageView previewView = (ImageView) dialog.findViewById(R.id.imagePreview);
			previewView.setVisibility(View.GONE);
		}

		// Seteamos los mensajes del contenido informativo; Titulo, nombre,
		// tipo,tamaño y ultima modificación.
		TextView textView = (TextView) dialog.findViewById(R.id.textTitle);
		textView.setText(cComponentsCommon.getMasterLanguageString("FE_PROPIEDADES"));

		TextView nameText = (TextView) dialog.findViewById(R.id.textName);
		nameText.setText(file.getName());

		TextView typeText = (TextView) dialog.findViewById(R.id.textType);
		typeText.setText(type);

		TextView sizeText = (TextView) dialog.findViewById(R.id.textSize);
		sizeText.setText(size);

		TextView modifiedText = (TextView) dialog
				.findViewById(R.id.textModified);
		modifiedText.setText(fm.getDateFull(file.lastModified()));

		TextView permissionsText = (TextView) dialog
				.findViewById(R.id.textPermissions);
		permissionsText.setText(fm.getPermissions(file));

		dialog.show();
		// The window size is set after show() so it applies to the displayed window. Both sides
		// wrap their content.
		dialog.getWindow()
				.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Metodo para mostrar las previsualización del dialog
	 */
	private Bitmap getBitmap(File file) {

		// Obtener las dimensiones de la imagen.
		byte[] source = new byte[(int) file.length()];
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds only the size is decoded, into options.outWidth and
		// options.outHeight. These are used later for the scaled height.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		// Leer la imagen de la SDcard.
		try {
			FileInputStream fileInput = new FileInputStream(file);
			fileInput.read(source);
			fileInput.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Cargamos mapa de bits con BitmapFactory. El objeto BitmapFactory.Options
		// puede proporcionar unos valores optimos para el método decodeFile del mapa de bits.
		BitmapFactory.Options newOptions = new BitmapFactory.Options();
		newOptions.inDither = false;
		newOptions.inPurgeable = true;
		newOptions.inInputShareable = true;
		newOptions.inTempStorage = new byte[32 * 1024];
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 250) {
			sample *= 2;
		}
		newOptions.inSampleSize = sample;

		// Convertir en mapa de bits e imagen.
		Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, newOptions);
		if (bitmap == null || options.outWidth <= 0) {
			return null;
		}

		// Redimensionar imagen.
		Bitmap bitmapFinal = Bitmap.createScaledBitmap(bitmap, 250,
				Math.round((250 / Float.valueOf(options.outWidth)) * Float.valueOf(options.outHeight)), false);

		// Liberar espacio de memoria.
		if (bitmapFinal != bitmap) {
			bitmap.recycle();
		}

		return bitmapFinal;
	}

	/**
	 * This field is set at construction, so the listeners and dialogs above can use it as the
	 * activity context.
	 */
	private Context context = this;

	/**
	 * Constructor
	 */
	public SioFile_ExplorerActivity() {
		/** Alerta */
		infoDialog = null;

		/** Armacenar las rutas de todos los ficheros sel SDcard */
		listFile = null;
		path = null;

		copyStatus = false;
		cutStatus = false;

		// This is how long result messages stay up, in milliseconds.
		dialogTime = 2200;

		tempFile = null;

		// The starting folder and the fallback when no CurrentPath is given. currentPath starts
		// here too, until the first listing replaces it.
		root = "/sdcard";
		currentPath = root;
	}

}
