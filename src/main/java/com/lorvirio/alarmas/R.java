package com.lorvirio.alarmas;

public final class R {
    private R() {}

    public static final class array {
        public static int ValorimageT=0x7f030000;
        public static int array_http=0x7f030001;
        public static int imageT=0x7f030002;
        public static int mapaStyle=0x7f030003;
        public static int tone=0x7f030004;
        public static int valorMapa=0x7f030005;
        public static int valueTone=0x7f030006;
        private array() {}
    }

    public static final class color {
        public static int colorPrimary=0x7f06002d;
        public static int primary=0x7f060079;
        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin=0x7f07004e;
        public static int activity_vertical_margin=0x7f07004f;
        public static int fab_margin=0x7f070088;
        public static int heigtmap=0x7f07008c;
        private dimen() {}
    }

    public static final class drawable {
        public static int about=0x7f08005c;
        public static int bordes=0x7f08005f;
        public static int callmebutton=0x7f080068;
        public static int callyoubutton=0x7f080069;
        public static int circle=0x7f08006a;
        public static int circlegree=0x7f08006b;
        public static int circlered=0x7f08006c;
        public static int clear=0x7f08006d;
        public static int clear_64=0x7f08006e;
        public static int config=0x7f080082;
        public static int connection_off=0x7f080083;
        public static int connection_on=0x7f080084;
        public static int fire=0x7f08008b;
        public static int fire3=0x7f08008c;
        public static int fireb=0x7f08008d;
        public static int firebutton=0x7f08008e;
        public static int fondoalertwrite=0x7f08008f;
        public static int fondocustom=0x7f080090;
        public static int guardnfcbutton=0x7f080093;
        public static int guardqrbutton=0x7f080094;
        public static int home=0x7f080095;
        public static int ic_busqueda=0x7f080096;
        public static int ic_flash_off=0x7f080097;
        public static int ic_flash_on=0x7f080098;
        public static int ic_image_filter_tilt_shift_white_18dp=0x7f080099;
        public static int ic_image_filter_tilt_shift_white_24dp=0x7f08009a;
        public static int ic_image_filter_tilt_shift_white_36dp=0x7f08009b;
        public static int ic_image_filter_tilt_shift_white_48dp=0x7f08009c;
        public static int ic_launcher=0x7f08009d;
        public static int ic_launcherb=0x7f08009e;
        public static int ic_nfc=0x7f0800a2;
        public static int ic_nfc_color=0x7f0800a3;
        public static int ic_qr=0x7f0800a4;
        public static int incidence=0x7f0800a5;
        public static int internet=0x7f0800a6;
        public static int list=0x7f0800a7;
        public static int listadispo=0x7f0800a8;
        public static int llamadab=0x7f0800a9;
        public static int loadtail=0x7f0800aa;
        public static int mapnot=0x7f0800ab;
        public static int marfondo=0x7f0800ac;
        public static int markesec=0x7f0800ad;
        public static int medical=0x7f0800ae;
        public static int medical3=0x7f0800af;
        public static int medicalb=0x7f0800b0;
        public static int medicbutton=0x7f0800b1;
        public static int mutedrec=0x7f0800b4;
        public static int nosecu=0x7f0800b6;
        public static int note=0x7f0800b7;
        public static int off=0x7f0800c4;
        public static int on=0x7f0800c5;
        public static int panic=0x7f0800c6;
        public static int panicbutton=0x7f0800c7;
        public static int panicgroup=0x7f0800c8;
        public static int pause=0x7f0800c9;
        public static int play_ba=0x7f0800ca;
        public static int police=0x7f0800cb;
        public static int police3=0x7f0800cc;
        public static int policeb=0x7f0800cd;
        public static int porgress=0x7f0800ce;
        public static int positionapp=0x7f0800cf;
        public static int preferencias=0x7f0800d0;
        public static int rect=0x7f0800d1;
        public static int reec=0x7f0800d2;
        public static int settings=0x7f0800d3;
        public static int share=0x7f0800d4;
        public static int sms=0x7f0800d5;
        public static int spinner_circle=0x7f0800d6;
        public static int squares=0x7f0800d7;
        public static int squaresb=0x7f0800d8;
        public static int switc=0x7f0800d9;
        public static int telephone=0x7f0800da;
        public static int telephone1=0x7f0800db;
        public static int telephone1b=0x7f0800dc;
        public static int telephoneb=0x7f0800dd;
        public static int texttail=0x7f0800de;
        public static int triangulo=0x7f0800e1;
        public static int video=0x7f0800e2;
        private drawable() {}
    }

    public static final class id {
        public static int ExpanView=0x7f090002;
        public static int Historial=0x7f090004;
        public static int Qrcode=0x7f090007;
        public static int a=0x7f09000d;
        public static int about=0x7f09000e;
        public static int action_settings=0x7f090045;
        public static int barra=0x7f09005b;
        public static int borrador=0x7f090062;
        public static int botonera=0x7f090063;
        public static int botones=0x7f090064;
        public static int btnPlay=0x7f09006a;
        public static int btnRec=0x7f09006b;
        public static int buscar=0x7f09006c;
        public static int camara=0x7f090070;
        public static int cameraPreview=0x7f090071;
        public static int cancel=0x7f090072;
        public static int cancelar=0x7f090074;
        public static int category=0x7f090076;
        public static int clear=0x7f090080;
        public static int clearbitmap=0x7f090081;
        public static int clearvideo=0x7f090082;
        public static int code=0x7f090087;
        public static int config=0x7f090089;
        public static int d=0x7f090095;
        public static int data=0x7f090097;
        public static int emerfuergo=0x7f0900ba;
        public static int emptyText=0x7f0900bb;
        public static int ermermedica=0x7f0900c0;
        public static int estado=0x7f0900c1;
        public static int fecha=0x7f0900c5;
        public static int fechastate=0x7f0900c6;
        public static int ffin=0x7f0900c7;
        public static int finicio=0x7f0900cc;
        public static int firew=0x7f0900cd;
        public static int flash=0x7f0900cf;
        public static int foto=0x7f0900d2;
        public static int frameLayout=0x7f0900d3;
        public static int frameLayout2=0x7f0900d4;
        public static int go=0x7f0900d7;
        public static int group_name=0x7f0900dc;
        public static int hora=0x7f0900e2;
        public static int iconstatu=0x7f0900ea;
        public static int imageView=0x7f0900ef;
        public static int imageView2=0x7f0900f0;
        public static int imageView3=0x7f0900f1;
        public static int imageView4=0x7f0900f2;
        public static int imageView5=0x7f0900f3;
        public static int incidence=0x7f0900f5;
        public static int incidencia=0x7f0900f6;
        public static int info_task=0x7f0900fa;
        public static int informacion=0x7f0900fb;
        public static int ingresar=0x7f0900fc;
        public static int inicio=0x7f0900fd;
        public static int j=0x7f090107;
        public static int l=0x7f09010a;
        public static int layoutmap=0x7f09010f;
        public static int linearLayout=0x7f090116;
        public static int linearLayout2=0x7f090117;
        public static int linearLayout3=0x7f090118;
        public static int linearLayout4=0x7f090119;
        public static int linearLayout5=0x7f09011a;
        public static int listView=0x7f09011c;
        public static int lista=0x7f09011e;
        public static int listahistorial=0x7f09011f;
        public static int listtasks=0x7f090120;
        public static int llamar=0x7f090121;
        public static int loadtail=0x7f090122;
        public static int loginqrr=0x7f090123;
        public static int logout=0x7f090215;
        public static int low=0x7f090124;
        public static int m=0x7f090125;
        public static int main_content=0x7f090126;
        public static int map=0x7f090127;
        public static int medicw=0x7f09012d;
        public static int mi=0x7f09012f;
        public static int multi=0x7f090135;
        public static int mundoronda=0x7f090137;
        public static int nestado=0x7f090139;
        public static int nfc=0x7f09013d;
        public static int no=0x7f09013e;
        public static int nombre=0x7f090140;
        public static int nopmap=0x7f090142;
        public static int nopmapa=0x7f090143;
        public static int notmap=0x7f090149;
        public static int npreferencia=0x7f09014a;
        public static int numero=0x7f09014b;
        public static int ok=0x7f09014d;
        public static int opcion=0x7f090152;
        public static int orden=0x7f090153;
        public static int panicow=0x7f090157;
        public static int play=0x7f090162;
        public static int preferencia=0x7f090165;
        public static int preferent=0x7f090166;
        public static int progreso=0x7f090167;
        public static int progress=0x7f090168;
        public static int progressBar2=0x7f090169;
        public static int proxpunto=0x7f09016c;
        public static int puert=0x7f09016d;
        public static int punto=0x7f09016e;
        public static int puntos=0x7f09016f;
        public static int read=0x7f090172;
        public static int relativ=0x7f090174;
        public static int relativeLayout=0x7f090175;
        public static int relativeLayout2=0x7f090176;
        public static int relativeLayout3=0x7f090177;
        public static int s=0x7f09017d;
        public static int scrollView=0x7f090187;
        public static int scrollView2=0x7f090188;
        public static int select=0x7f090194;
        public static int selecthttp=0x7f090197;
        public static int send=0x7f090198;
        public static int server=0x7f090199;
        public static int sllamada=0x7f0901a2;
        public static int solicitud=0x7f0901a8;
        public static int sos=0x7f0901a9;
        public static int surface=0x7f0901c1;
        public static int textView1=0x7f0901d7;
        public static int textView11=0x7f0901d8;
        public static int textView12=0x7f0901d9;
        public static int textView4=0x7f0901da;
        public static int textView5=0x7f0901db;
        public static int textView6=0x7f0901dc;
        public static int textView7=0x7f0901dd;
        public static int textView8=0x7f0901de;
        public static int textView9=0x7f0901df;
        public static int text_tail=0x7f0901e1;
        public static int texto=0x7f0901e5;
        public static int tiempo=0x7f0901e7;
        public static int tiempocamino=0x7f0901e8;
        public static int timeCamera=0x7f0901ea;
        public static int tipo=0x7f0901eb;
        public static int tittle=0x7f0901ef;
        public static int titulo=0x7f0901f0;
        public static int toolbar=0x7f0901f2;
        public static int url=0x7f090202;
        public static int v=0x7f090204;
        public static int verificar=0x7f090205;
        public static int version=0x7f090206;
        public static int vide=0x7f090208;
        public static int yes=0x7f090214;
        private id() {}
    }

    public static final class layout {
        public static int activity_about=0x7f0c001c;
        public static int activity_camara=0x7f0c001d;
        public static int activity_create_point=0x7f0c001e;
        public static int activity_incidencia=0x7f0c001f;
        public static int activity_main=0x7f0c0020;
        public static int activity_nfc=0x7f0c0021;
        public static int activity_tasks=0x7f0c0022;
        public static int activity_widetgaction=0x7f0c0023;
        public static int content_create_point=0x7f0c0024;
        public static int dialog=0x7f0c0034;
        public static int dialog_map=0x7f0c0035;
        public static int dialog_number=0x7f0c0036;
        public static int dialog_server=0x7f0c0037;
        public static int dialogcarga=0x7f0c0038;
        public static int dialogpreferen=0x7f0c0039;
        public static int dialogprogress=0x7f0c003a;
        public static int dialogpunto=0x7f0c003b;
        public static int dialogqr=0x7f0c003c;
        public static int dialogsolicitud=0x7f0c003d;
        public static int dialogtemp=0x7f0c003e;
        public static int guard=0x7f0c003f;
        public static int guard_list=0x7f0c0040;
        public static int lis_guard_adacter=0x7f0c0041;
        public static int lista_guard=0x7f0c0042;
        public static int listahistorial=0x7f0c0043;
        public static int listapreferencia=0x7f0c0044;
        public static int listapunto=0x7f0c0045;
        public static int logout=0x7f0c0046;
        public static int marker=0x7f0c0047;
        public static int qr=0x7f0c0059;
        public static int qrlogin=0x7f0c005a;
        public static int task=0x7f0c005f;
        public static int viewpuntos=0x7f0c0060;
        public static int viewroda=0x7f0c0061;
        public static int widgetl=0x7f0c0062;
        private layout() {}
    }

    public static final class menu {
        public static int main=0x7f0d0000;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0e0000;
        private mipmap() {}
    }

    public static final class raw {
        public static int car_alarm=0x7f0f0000;
        public static int phone_alarm=0x7f0f0002;
        public static int police=0x7f0f0003;
        public static int siren=0x7f0f0004;
        public static int task=0x7f0f0005;
        private raw() {}
    }

    public static final class string {
        public static int AUDIO=0x7f100000;
        public static int DataBase=0x7f100001;
        public static int IMAGEN=0x7f100002;
        public static int QR=0x7f100003;
        public static int SinRonda=0x7f100004;
        public static int TEXTO=0x7f100005;
        public static int VIDEO=0x7f100006;
        public static int WRITE=0x7f100007;
        public static int about=0x7f100023;
        public static int action_settings=0x7f100024;
        public static int alerta=0x7f100025;
        public static int app_close=0x7f100027;
        public static int app_close_remote=0x7f100028;
        public static int app_close_to_exister=0x7f100029;
        public static int app_close_to_register=0x7f10002a;
        public static int app_name=0x7f10002b;
        public static int auth_failure_error=0x7f10002d;
        public static int borrar=0x7f10002e;
        public static int call=0x7f100030;
        public static int callActive=0x7f100031;
        public static int callme=0x7f100032;
        public static int category=0x7f100033;
        public static int codig_act=0x7f100036;
        public static int codig_regirter=0x7f100037;
        public static int codigo=0x7f100038;
        public static int create_incidencia=0x7f10004b;
        public static int create_point=0x7f10004c;
        public static int create_point_fail=0x7f10004d;
        public static int create_point_success=0x7f10004e;
        public static int cuenta=0x7f10004f;
        public static int default_web_client_id=0x7f100050;
        public static int device_empit=0x7f100051;
        public static int disable_nfc=0x7f100052;
        public static int dist_report=0x7f100053;
        public static int domingo=0x7f100054;
        public static int eliminar=0x7f100055;
        public static int end=0x7f100056;
        public static int enviar=0x7f100057;
        public static int error_read_nfc=0x7f100058;
        public static int estado=0x7f100059;
        public static int event=0x7f10005a;
        public static int event_empit=0x7f10005b;
        public static int event_send_faild=0x7f10005c;
        public static int events=0x7f10005d;
        public static int exit=0x7f10005e;
        public static int extramap=0x7f10005f;
        public static int fire=0x7f100063;
        public static int firebase_database_url=0x7f100064;
        public static int gcm_defaultSenderId=0x7f100065;
        public static int google_api_key=0x7f100067;
        public static int google_app=0x7f100068;
        public static int google_app_id=0x7f100069;
        public static int google_crash_reporting_api_key=0x7f10006a;
        public static int google_storage_bucket=0x7f10006b;
        public static int gps_disable=0x7f10006c;
        public static int gps_enable=0x7f10006d;
        public static int habilitado=0x7f10006e;
        public static int haveqr=0x7f10006f;
        public static int hello_world=0x7f100070;
        public static int historial=0x7f100072;
        public static int id_user=0x7f100073;
        public static int inciden=0x7f100074;
        public static int incidencia=0x7f100075;
        public static int info_point=0x7f100076;
        public static int info_point_exist=0x7f100077;
        public static int informacion=0x7f100078;
        public static int ingresar=0x7f100079;
        public static int inhabilitado=0x7f10007a;
        public static int inicio=0x7f10007b;
        public static int init=0x7f10007c;
        public static int invalit_codig=0x7f10007d;
        public static int invalit_serves=0x7f10007e;
        public static int juaves=0x7f10007f;
        public static int loading=0x7f100080;
        public static int login=0x7f100081;
        public static int logininvalid=0x7f100082;
        public static int lunes=0x7f100083;
        public static int martes=0x7f100084;
        public static int medic=0x7f100085;
        public static int miercoles=0x7f100086;
        public static int msg_dialog=0x7f100087;
        public static int msg_dialog_button=0x7f100088;
        public static int negativo=0x7f10008a;
        public static int network_error=0x7f10008b;
        public static int newincidencia=0x7f10008c;
        public static int nfc_not_device=0x7f10008d;
        public static int nfcread=0x7f10008e;
        public static int no=0x7f10008f;
        public static int no_secuencial=0x7f100090;
        public static int nombre_point=0x7f100091;
        public static int notDevice=0x7f100092;
        public static int not_location=0x7f100093;
        public static int not_location_point=0x7f100094;
        public static int not_location_point_dir=0x7f100095;
        public static int notification_fail=0x7f100096;
        public static int numero_empit=0x7f100097;
        public static int numero_write=0x7f100098;
        public static int pagina=0x7f100099;
        public static int panic=0x7f10009a;
        public static int parse_error=0x7f10009b;
        public static int pass=0x7f10009c;
        public static int point=0x7f1000a2;
        public static int point_location_complet=0x7f1000a3;
        public static int point_location_rest=0x7f1000a4;
        public static int point_sig=0x7f1000a5;
        public static int pointinvalid=0x7f1000a6;
        public static int pointisdead=0x7f1000a7;
        public static int positivo=0x7f1000a8;
        public static int pref_subtext_imageT=0x7f1000a9;
        public static int pref_subtext_timewait=0x7f1000aa;
        public static int pref_subtext_timewait_panic=0x7f1000ab;
        public static int pref_subtext_tone=0x7f1000ac;
        public static int pref_subtext_vistamapa=0x7f1000ad;
        public static int pref_subtitle_image=0x7f1000ae;
        public static int pref_subtitle_timewait=0x7f1000af;
        public static int pref_subtitle_timewait_panic=0x7f1000b0;
        public static int pref_subtitle_tone=0x7f1000b1;
        public static int pref_subtitle_vistamapa=0x7f1000b2;
        public static int pref_title_configmap=0x7f1000b3;
        public static int pref_title_events=0x7f1000b4;
        public static int preferencia=0x7f1000b5;
        public static int pregincidencia=0x7f1000b6;
        public static int project_id=0x7f1000b7;
        public static int puerto=0x7f1000b8;
        public static int punto=0x7f1000b9;
        public static int puntoQr=0x7f1000ba;
        public static int qr_fail=0x7f1000bb;
        public static int qr_fail_pref=0x7f1000bc;
        public static int question_delete_history=0x7f1000bd;
        public static int question_exit=0x7f1000be;
        public static int question_image=0x7f1000bf;
        public static int read=0x7f1000c0;
        public static int read_nfc=0x7f1000c1;
        public static int read_qr=0x7f1000c2;
        public static int request_background=0x7f1000c3;
        public static int request_background_option=0x7f1000c4;
        public static int required_codig=0x7f1000c5;
        public static int required_permisse=0x7f1000c6;
        public static int required_point=0x7f1000c7;
        public static int ronda=0x7f1000c8;
        public static int ronda_casi_end=0x7f1000c9;
        public static int ronda_empit=0x7f1000ca;
        public static int ronda_end=0x7f1000cb;
        public static int ronda_iniciada=0x7f1000cc;
        public static int ronda_iniciada_off_line=0x7f1000cd;
        public static int run=0x7f1000ce;
        public static int sabado=0x7f1000cf;
        public static int saveLoc=0x7f1000d0;
        public static int secuencial=0x7f1000d2;
        public static int send=0x7f1000d3;
        public static int sendFail=0x7f1000d4;
        public static int sendProsses=0x7f1000d5;
        public static int send_faild_wait=0x7f1000d6;
        public static int server=0x7f1000d7;
        public static int server_error=0x7f1000d8;
        public static int server_fail_conecction=0x7f1000d9;
        public static int serviceInabilitado=0x7f1000da;
        public static int session_close=0x7f1000db;
        public static int si=0x7f1000dc;
        public static int solicitud=0x7f1000dd;
        public static int state_service=0x7f1000de;
        public static int state_sms=0x7f1000df;
        public static int task=0x7f1000e1;
        public static int task_complete=0x7f1000e2;
        public static int task_exit=0x7f1000e3;
        public static int task_incomplete=0x7f1000e4;
        public static int task_performed=0x7f1000e5;
        public static int telefono=0x7f1000e6;
        public static int telf_act=0x7f1000e7;
        public static int telf_server=0x7f1000e8;
        public static int time_report=0x7f1000e9;
        public static int timeout_error=0x7f1000ea;
        public static int tittle_dialog=0x7f1000eb;
        public static int ubicacion=0x7f1000ec;
        public static int update=0x7f1000ed;
        public static int updateFail=0x7f1000ee;
        public static int urlMap=0x7f1000ef;
        public static int urlMapOpenStreet=0x7f1000f0;
        public static int used=0x7f1000f1;
        public static int usercancel=0x7f1000f2;
        public static int verify=0x7f1000f3;
        public static int viernes=0x7f1000f4;
        public static int yes_dialog=0x7f1000f5;
        private string() {}
    }

    public static final class style {
        public static int AppBarOverlay=0x7f110006;
        public static int AppBaseTheme=0x7f110007;
        public static int AppTheme_NoActionBar=0x7f110008;
        public static int PopupOverlay=0x7f1100d7;
        public static int Theme_Transparent=0x7f11016e;
        public static int myDialog=0x7f1101fe;
        private style() {}
    }

    public static final class xml {
        public static int miwidget=0x7f130000;
        public static int nfc_tech_filter=0x7f130001;
        public static int preferencia=0x7f130002;
        public static int provider_paths=0x7f130003;
        private xml() {}
    }
}
