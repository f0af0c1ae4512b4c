package com.evlelia.iloho.activity;

public final class R {
    public static final class anim {
        public static final int test=0x7f040000;
    }
    public static final class array {
        public static final int CabinType=0x7f050003;
        public static final int DateExample=0x7f050002;
        public static final int DateStyle=0x7f050001;
        public static final int IsUploadAuto=0x7f050004;
        public static final int Privacy=0x7f050000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int bg_iloho_logo=0x7f020000;
        public static final int button_location=0x7f020001;
        public static final int button_position=0x7f020002;
        public static final int button_position_hit=0x7f020003;
        public static final int button_position_off=0x7f020004;
        public static final int button_position_over=0x7f020005;
        public static final int button_search=0x7f020006;
        public static final int button_search_hit=0x7f020007;
        public static final int button_search_off=0x7f020008;
        public static final int button_search_over=0x7f020009;
        public static final int dark=0x7f020050;
        public static final int dark_alpha=0x7f020051;
        public static final int editview_bg=0x7f02000a;
        public static final int gray=0x7f020052;
        public static final int gray_click=0x7f020053;
        public static final int gray_click_alpha=0x7f020054;
        public static final int gray_date_on=0x7f020056;
        public static final int gray_date_un=0x7f020055;
        public static final int gray_m=0x7f020057;
        public static final int icon=0x7f02000b;
        public static final int icon_activity=0x7f02000c;
        public static final int icon_activity_blog=0x7f02000d;
        public static final int icon_activity_info=0x7f02000e;
        public static final int icon_activity_pic=0x7f02000f;
        public static final int icon_activity_vioce=0x7f020010;
        public static final int icon_delete=0x7f020011;
        public static final int icon_faile=0x7f020012;
        public static final int icon_gray_blog=0x7f020013;
        public static final int icon_gray_car=0x7f020014;
        public static final int icon_gray_event=0x7f020015;
        public static final int icon_gray_flight=0x7f020016;
        public static final int icon_gray_hotel=0x7f020017;
        public static final int icon_gray_insurance=0x7f020018;
        public static final int icon_gray_photos=0x7f020019;
        public static final int icon_gray_todo=0x7f02001a;
        public static final int icon_gray_trip=0x7f02001b;
        public static final int icon_gray_voice=0x7f02001c;
        public static final int icon_location_hit=0x7f02001d;
        public static final int icon_location_off=0x7f02001e;
        public static final int icon_location_over=0x7f02001f;
        public static final int icon_modify=0x7f020020;
        public static final int icon_new=0x7f020021;
        public static final int icon_position_hit=0x7f020022;
        public static final int icon_position_off=0x7f020023;
        public static final int icon_position_over=0x7f020024;
        public static final int icon_right=0x7f020025;
        public static final int icon_title_about=0x7f020026;
        public static final int icon_title_activity=0x7f020027;
        public static final int icon_title_blog=0x7f020028;
        public static final int icon_title_cars=0x7f020029;
        public static final int icon_title_event=0x7f02002a;
        public static final int icon_title_flight=0x7f02002b;
        public static final int icon_title_help=0x7f02002c;
        public static final int icon_title_hotel=0x7f02002d;
        public static final int icon_title_insurance=0x7f02002e;
        public static final int icon_title_setting=0x7f02002f;
        public static final int icon_title_todo=0x7f020030;
        public static final int icon_title_trip=0x7f020031;
        public static final int icon_up=0x7f020032;
        public static final int icon_waiting=0x7f020033;
        public static final int layout_bg_dark=0x7f020034;
        public static final int layout_bg_gray=0x7f020035;
        public static final int list_bg=0x7f020036;
        public static final int login_bg=0x7f020037;
        public static final int maintab_blogs=0x7f020038;
        public static final int maintab_events=0x7f020039;
        public static final int maintab_photos=0x7f02003a;
        public static final int maintab_task=0x7f02003b;
        public static final int maintab_trip=0x7f02003c;
        public static final int maintab_voice=0x7f02003d;
        public static final int orange=0x7f020058;
        public static final int tab_dark=0x7f02003e;
        public static final int tab_gray=0x7f02003f;
        public static final int tab_gray_deep=0x7f020040;
        public static final int tab_gray_light=0x7f020041;
        public static final int textview_title=0x7f020059;
        public static final int tracking_off=0x7f020042;
        public static final int tracking_on=0x7f020043;
        public static final int tracking_on_top=0x7f020044;
        public static final int trip_activities=0x7f020045;
        public static final int trip_car=0x7f020046;
        public static final int trip_fight=0x7f020047;
        public static final int trip_hotel=0x7f020048;
        public static final int trip_info=0x7f020049;
        public static final int trip_insurance=0x7f02004a;
        public static final int trip_list_icon_small=0x7f02004b;
        public static final int trip_todo=0x7f02004c;
        public static final int trip_track=0x7f02004d;
        public static final int white=0x7f02004e;
        public static final int white_alpha=0x7f02004f;
    }
    public static final class id {
        public static final int About_textview_content=0x7f080002;
        public static final int About_textview_title=0x7f080000;
        public static final int ActivityInfoCanvas_Button_EndDate=0x7f080007;
        public static final int ActivityInfoCanvas_Button_StartDate=0x7f080006;
        public static final int ActivityInfoCanvas_Button_Update=0x7f080009;
        public static final int ActivityInfoCanvas_EditText_Location=0x7f080004;
        public static final int ActivityInfoCanvas_EditText_Title=0x7f080003;
        public static final int ActivityInfoCanvas_ImageButton_Location=0x7f080005;
        public static final int ActivityInfoCanvas_Spinner_Privacy=0x7f080008;
        public static final int ActivityListCanavs_ContextMenu_Remove=0x7f0800b2;
        public static final int ActivityListCanvas_Button_Add_Activity=0x7f080010;
        public static final int ActivityListCanvas_ContextMenu_Delete=0x7f0800b1;
        public static final int Activity_List_Menu_Add_Activity=0x7f0800b3;
        public static final int Activity_list_item_date=0x7f08000d;
        public static final int Activity_list_item_icon=0x7f08000a;
        public static final int Activity_list_item_status=0x7f08000e;
        public static final int Activity_list_item_title=0x7f08000c;
        public static final int AddActivityCanvas_Button_EndDate=0x7f080016;
        public static final int AddActivityCanvas_Button_StartDate=0x7f080015;
        public static final int AddActivityCanvas_Button_Submit=0x7f080018;
        public static final int AddActivityCanvas_EditText_Location=0x7f080013;
        public static final int AddActivityCanvas_EditText_Title=0x7f080012;
        public static final int AddActivityCanvas_ImageButton_Location=0x7f080014;
        public static final int AddActivityCanvas_Spinner_Privacy=0x7f080017;
        public static final int AddEventCanvas_Button_EndDate=0x7f080022;
        public static final int AddEventCanvas_Button_StartDate=0x7f080021;
        public static final int AddEventCanvas_Button_Submit=0x7f080024;
        public static final int AddEventCanvas_EditText_Title=0x7f080020;
        public static final int AddEventCanvas_Spinner_Privacy=0x7f080023;
        public static final int AddTripCanvas_Button_AddTrip=0x7f08003f;
        public static final int AddTripCanvas_Button_DepartureDate=0x7f08003c;
        public static final int AddTripCanvas_Button_ReturnDate=0x7f08003d;
        public static final int AddTripCanvas_EditText_Title=0x7f08003b;
        public static final int AddTripCanvas_Spinner_Privacy=0x7f08003e;
        public static final int BlogContentCanvas_Button_OK=0x7f08001c;
        public static final int BlogContentCanvas_EditText_Content=0x7f08001a;
        public static final int BlogContentCanvas_EditText_Title=0x7f080019;
        public static final int BlogContentCanvas_Spinner_Privacy=0x7f08001b;
        public static final int BlogListCanvas_Button_AddBlog=0x7f080044;
        public static final int BlogListCanvas_ContextMenu_Delete=0x7f0800b4;
        public static final int BlogListCanvas_ContextMenu_Remove=0x7f0800b5;
        public static final int BlogListCanvas_Menu_Add=0x7f0800b6;
        public static final int Blog_List_Item_Date=0x7f080042;
        public static final int Blog_List_Item_Status=0x7f080043;
        public static final int Blog_list_item_content=0x7f080041;
        public static final int Blog_list_item_title=0x7f080040;
        public static final int CarContentCanvas_Button_Ok=0x7f08001f;
        public static final int CarContentCanvas_EditText_Title=0x7f08001d;
        public static final int CarContentCanvas_Spinner_Privacy=0x7f08001e;
        public static final int CarListCanvas_Button_AddCar=0x7f080048;
        public static final int CarListCanvas_ContextMenu_Delete=0x7f0800b7;
        public static final int CarListCanvas_ContextMenu_Remove=0x7f0800b8;
        public static final int CarListCanvas_Menu_Add=0x7f0800b9;
        public static final int Car_list_item_status=0x7f080047;
        public static final int Custom_Window_title=0x7f080049;
        public static final int EventInfoCanvas_Button_EndDate=0x7f08004c;
        public static final int EventInfoCanvas_Button_StartDate=0x7f08004b;
        public static final int EventInfoCanvas_Button_Update=0x7f08004e;
        public static final int EventInfoCanvas_EditText_Title=0x7f08004a;
        public static final int EventInfoCanvas_Spinner_Privacy=0x7f08004d;
        public static final int EventListCanvas_Button_AddEvent=0x7f080054;
        public static final int EventListCanvas_ContextMenu_Delete=0x7f0800ba;
        public static final int EventListCanvas_ContextMenu_Remove=0x7f0800bb;
        public static final int EventListCanvas_Menu_Add=0x7f0800bc;
        public static final int Event_list_item_date=0x7f080052;
        public static final int Event_list_item_icon=0x7f080050;
        public static final int Event_list_item_status=0x7f080053;
        public static final int Event_list_item_title=0x7f080051;
        public static final int FlightContentCanvas_Button_Departrue_Date=0x7f080029;
        public static final int FlightContentCanvas_Button_Ok=0x7f08002d;
        public static final int FlightContentCanvas_Button_ReturnDate=0x7f08002a;
        public static final int FlightContentCanvas_EditText_AirLineName=0x7f080026;
        public static final int FlightContentCanvas_EditText_Departure_City=0x7f080027;
        public static final int FlightContentCanvas_EditText_Final_Destination=0x7f080028;
        public static final int FlightContentCanvas_EditText_Title=0x7f080025;
        public static final int FlightContentCanvas_Spinner_CabinType=0x7f08002b;
        public static final int FlightContentCanvas_Spinner_Privacy=0x7f08002c;
        public static final int FlightListCanvas_Button_AddFlight=0x7f08005a;
        public static final int FlightListCanvas_ContextMenu_DeleteFlight=0x7f0800bd;
        public static final int FlightListCanvas_ContextMenu_Remove=0x7f0800be;
        public static final int FlightListCanvas_Menu_AddFlight=0x7f0800bf;
        public static final int Flight_List_Item_Content=0x7f080058;
        public static final int Flight_List_Item_Date=0x7f080057;
        public static final int Flight_List_Item_Icon=0x7f080055;
        public static final int Flight_List_Item_Title=0x7f080056;
        public static final int Flight_list_item_status=0x7f080059;
        public static final int Global_List_Botton_Button=0x7f080069;
        public static final int Help_textview_content=0x7f080060;
        public static final int HotalContentCanvas_Button_CheckInDate=0x7f080031;
        public static final int HotalContentCanvas_Button_CheckOutDate=0x7f080032;
        public static final int HotalContentCanvas_Button_GetLocation=0x7f080030;
        public static final int HotalContentCanvas_Button_OK=0x7f080034;
        public static final int HotalContentCanvas_EditText_HotalAddress=0x7f08002f;
        public static final int HotalContentCanvas_EditText_HotalName=0x7f08002e;
        public static final int HotalContentCanvas_Spinner_Privacy=0x7f080033;
        public static final int HotalListCanvas_Button_AddHotal=0x7f080065;
        public static final int HotalListCanvas_ContextMenu_Delete=0x7f0800c0;
        public static final int HotalListCanvas_ContextMenu_Remove=0x7f0800c1;
        public static final int HotalListCanvas_Menu_AddHotal=0x7f0800c2;
        public static final int Hotal_list_item_content=0x7f080062;
        public static final int Hotal_list_item_date=0x7f080063;
        public static final int Hotal_list_item_status=0x7f080064;
        public static final int Hotal_list_item_title=0x7f080061;
        public static final int InsuranceContentCanvas_Button_Ok=0x7f080037;
        public static final int InsuranceContentCanvas_EditText_Title=0x7f080035;
        public static final int InsuranceContentCanvas_Spinner_Privacy=0x7f080036;
        public static final int InsuranceListCanvas_Button_AddInsurance=0x7f080068;
        public static final int InsuranceListCanvas_ContextMenu_Delete=0x7f0800c3;
        public static final int InsuranceListCanvas_ContextMenu_Remove=0x7f0800c4;
        public static final int InsuranceListCanvas_Menu_Add=0x7f0800c5;
        public static final int Insurance_list_item_status=0x7f080067;
        public static final int LinearLayout01=0x7f08004f;
        public static final int LinearLayout02=0x7f08000b;
        public static final int LinearLayout03=0x7f08006f;
        public static final int LinearLayout04=0x7f080075;
        public static final int LinearLayout05=0x7f080072;
        public static final int Location_Button_GetMyLocation=0x7f08005c;
        public static final int Location_Button_Track=0x7f08005d;
        public static final int Location_EditText_Address=0x7f08005e;
        public static final int Location_ImageButton_Find=0x7f08005f;
        public static final int Location_List_Item_Title=0x7f08006a;
        public static final int Location_List_ListView=0x7f08006b;
        public static final int LogOut=0x7f0800c9;
        public static final int LoginCanvas_Menu_About=0x7f0800c6;
        public static final int LoginCanvas_Menu_Help=0x7f0800c7;
        public static final int Login_button_login=0x7f080076;
        public static final int Login_button_register=0x7f080077;
        public static final int Login_checkbox_auto_login=0x7f080074;
        public static final int Login_checkbox_remember_password=0x7f080073;
        public static final int Login_edittext_loginname=0x7f08006e;
        public static final int Login_edittext_password=0x7f080071;
        public static final int Login_textview_loginname=0x7f08006d;
        public static final int Login_textview_password=0x7f080070;
        public static final int MainTabCanvas_Menu_Set=0x7f0800c8;
        public static final int PhotoContentActivity_ImageView=0x7f080078;
        public static final int PhotoContent_Spinner_Privacy=0x7f08007b;
        public static final int PhotoListCanvas_Button_GetPhoto=0x7f080083;
        public static final int PhotoListCanvas_Button_TakePhoto=0x7f080082;
        public static final int PhotoListCanvas_ContextMenu_Delete=0x7f0800ca;
        public static final int PhotoListCanvas_ContextMenu_Remove=0x7f0800cb;
        public static final int PhotoListCanvas_Menu_GetPhoto=0x7f0800cd;
        public static final int PhotoListCanvas_Menu_TakePhoto=0x7f0800cc;
        public static final int Photo_Content_Button_Big=0x7f080079;
        public static final int Photo_Content_Button_Small=0x7f08007a;
        public static final int Photo_Content_Button_Update=0x7f08007d;
        public static final int Photo_Content_EditText_Title=0x7f08007c;
        public static final int Photo_list_item_icon=0x7f08007e;
        public static final int Photo_list_item_status=0x7f080081;
        public static final int Photo_list_item_subTitle=0x7f080080;
        public static final int Photo_list_item_title=0x7f08007f;
        public static final int Register_button_submit=0x7f08008e;
        public static final int Register_edittext_confirm_email=0x7f080089;
        public static final int Register_edittext_confirm_password=0x7f08008d;
        public static final int Register_edittext_email_address=0x7f080087;
        public static final int Register_edittext_password=0x7f08008b;
        public static final int Register_edittext_userid=0x7f080085;
        public static final int Register_textview_confirm_email=0x7f080088;
        public static final int Register_textview_confirm_password=0x7f08008c;
        public static final int Register_textview_email_address=0x7f080086;
        public static final int Register_textview_password=0x7f08008a;
        public static final int Register_textview_userid=0x7f080084;
        public static final int RelativeLayout01=0x7f08006c;
        public static final int ScrollView01=0x7f080001;
        public static final int SetCanvas_Spinner_DateStyle=0x7f08008f;
        public static final int SetCanvas_Spinner_Upload=0x7f080090;
        public static final int TodoContentCanvas_Button_Ok=0x7f08003a;
        public static final int TodoContentCanvas_EditText_Title=0x7f080038;
        public static final int TodoContentCanvas_Spinner_Privacy=0x7f080039;
        public static final int TodoListCanvas_Button_AddTodo=0x7f080093;
        public static final int TodoListCanvas_ContextMenu_Delete=0x7f0800ce;
        public static final int TodoListCanvas_ContextMenu_Remove=0x7f0800cf;
        public static final int TodoListCanvas_Menu_Add=0x7f0800d0;
        public static final int Todo_list_item_status=0x7f080092;
        public static final int TripInfoCanvas_Button_DepartureDate=0x7f080098;
        public static final int TripInfoCanvas_Button_ReturnDate=0x7f080099;
        public static final int TripInfoCanvas_Button_Update=0x7f08009b;
        public static final int TripInfoCanvas_EditText_Departure_City=0x7f080096;
        public static final int TripInfoCanvas_EditText_Description=0x7f080095;
        public static final int TripInfoCanvas_EditText_Final_Destionation=0x7f080097;
        public static final int TripInfoCanvas_EditText_Title=0x7f080094;
        public static final int TripInfoCanvas_Spinner_Privacy=0x7f08009a;
        public static final int TripListCanvas_Button_AddTrip=0x7f0800a1;
        public static final int TripListCanvas_ContextMenu_Delect=0x7f0800d1;
        public static final int TripListCanvas_ContextMenu_Remove=0x7f0800d2;
        public static final int TripListCanvas_Menu_Add_Trip=0x7f0800d3;
        public static final int Trip_list_item_content=0x7f08009f;
        public static final int Trip_list_item_date=0x7f08009e;
        public static final int Trip_list_item_icon=0x7f08009c;
        public static final int Trip_list_item_status=0x7f0800a0;
        public static final int Trip_list_item_title=0x7f08009d;
        public static final int UploadListCanvas_Item_Icon_Action=0x7f0800a3;
        public static final int UploadListCanvas_Item_Icon_Status=0x7f0800a7;
        public static final int UploadListCanvas_Item_Icon_Type=0x7f0800a2;
        public static final int UploadListCanvas_Item_TextView_Content=0x7f0800a6;
        public static final int UploadListCanvas_Item_TextView_Date=0x7f0800a5;
        public static final int UploadListCanvas_Item_TextView_Title=0x7f0800a4;
        public static final int VoiceContent_Button_Update=0x7f0800ab;
        public static final int VoiceContent_EditText_Title=0x7f0800aa;
        public static final int VoiceContent_Spinner_Privacy=0x7f0800a9;
        public static final int VoiceListCanvas_Button_AddVoice=0x7f0800b0;
        public static final int VoiceListCanvas_ContextMenu_Delete=0x7f0800d5;
        public static final int VoiceListCanvas_ContextMenu_Remove=0x7f0800d6;
        public static final int VoiceListCanvas_ImageButton_Play=0x7f0800ac;
        public static final int VoiceListCanvas_Menu_Add=0x7f0800d7;
        public static final int VoiceListCanvas_TextView_Name=0x7f0800ad;
        public static final int Voice_list_item_status=0x7f0800af;
        public static final int Voice_list_item_subTitle=0x7f0800ae;
        public static final int ad=0x7f080011;
        public static final int car_list_item_date=0x7f080046;
        public static final int car_list_item_title=0x7f080045;
        public static final int empty=0x7f08000f;
        public static final int emptyImage=0x7f0800a8;
        public static final int insurance_list_item_title=0x7f080066;
        public static final int map=0x7f08005b;
        public static final int todo_list_item_title=0x7f080091;
        public static final int upload_list_menu_delete_all_done=0x7f0800d4;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int activity_info=0x7f030001;
        public static final int activity_list_item=0x7f030002;
        public static final int activity_list_main=0x7f030003;
        public static final int add_activity=0x7f030004;
        public static final int add_blog=0x7f030005;
        public static final int add_car=0x7f030006;
        public static final int add_event=0x7f030007;
        public static final int add_flight=0x7f030008;
        public static final int add_hotal=0x7f030009;
        public static final int add_insurance=0x7f03000a;
        public static final int add_todo=0x7f03000b;
        public static final int add_trip=0x7f03000c;
        public static final int blog_content=0x7f03000d;
        public static final int blog_list_item=0x7f03000e;
        public static final int blog_list_main=0x7f03000f;
        public static final int car_content=0x7f030010;
        public static final int car_list_item=0x7f030011;
        public static final int car_list_main=0x7f030012;
        public static final int custom_window_title=0x7f030013;
        public static final int event_info=0x7f030014;
        public static final int event_list_item=0x7f030015;
        public static final int event_list_main=0x7f030016;
        public static final int flight_content=0x7f030017;
        public static final int flight_list_item=0x7f030018;
        public static final int flight_list_main=0x7f030019;
        public static final int get_location_map=0x7f03001a;
        public static final int help=0x7f03001b;
        public static final int hotal_content=0x7f03001c;
        public static final int hotal_list_item=0x7f03001d;
        public static final int hotal_list_main=0x7f03001e;
        public static final int insurance_content=0x7f03001f;
        public static final int insurance_list_item=0x7f030020;
        public static final int insurance_list_main=0x7f030021;
        public static final int list_bottom_button=0x7f030022;
        public static final int location_list_item=0x7f030023;
        public static final int location_list_main=0x7f030024;
        public static final int login=0x7f030025;
        public static final int logo=0x7f030026;
        public static final int photo_content=0x7f030027;
        public static final int photo_list_item=0x7f030028;
        public static final int photo_list_main=0x7f030029;
        public static final int register=0x7f03002a;
        public static final int setting=0x7f03002b;
        public static final int todo_content=0x7f03002c;
        public static final int todo_list_item=0x7f03002d;
        public static final int todo_list_main=0x7f03002e;
        public static final int trip_info=0x7f03002f;
        public static final int trip_list_item=0x7f030030;
        public static final int trip_list_main=0x7f030031;
        public static final int upload_list_item=0x7f030032;
        public static final int upload_list_main=0x7f030033;
        public static final int voice_content=0x7f030034;
        public static final int voice_list_item=0x7f030035;
        public static final int voice_list_main=0x7f030036;
    }
    public static final class menu {
        public static final int activity_list_context_menu=0x7f070000;
        public static final int activity_list_menu=0x7f070001;
        public static final int blog_list_context_menu=0x7f070002;
        public static final int blog_list_menu=0x7f070003;
        public static final int car_list_context_menu=0x7f070004;
        public static final int car_list_menu=0x7f070005;
        public static final int event_list_context_menu=0x7f070006;
        public static final int event_list_menu=0x7f070007;
        public static final int flight_list_context_menu=0x7f070008;
        public static final int flight_list_menu=0x7f070009;
        public static final int hotal_list_context_menu=0x7f07000a;
        public static final int hotal_list_menu=0x7f07000b;
        public static final int insurance_list_context_menu=0x7f07000c;
        public static final int insurance_list_menu=0x7f07000d;
        public static final int login_menu=0x7f07000e;
        public static final int maintab_menu=0x7f07000f;
        public static final int photo_list_context_menu=0x7f070010;
        public static final int photo_list_menu=0x7f070011;
        public static final int todo_list_context_menu=0x7f070012;
        public static final int todo_list_menu=0x7f070013;
        public static final int trip_list_context_menu=0x7f070014;
        public static final int trip_list_menu=0x7f070015;
        public static final int upload_list_menu=0x7f070016;
        public static final int voice_list_context_menu=0x7f070017;
        public static final int voice_list_menu=0x7f070018;
    }
    public static final class string {
        public static final int AboutCanvas_TextView_Content=0x7f060092;
        public static final int AboutCanvas_TextView_Title=0x7f060091;
        public static final int ActivityInfoCanvas_Update_Fal=0x7f060046;
        public static final int ActivityInfoCanvas_Update_Suc=0x7f060045;
        public static final int ActivityListCanvas_ContextMenu_Delete=0x7f060042;
        public static final int ActivityListCanvas_ContextMenu_Remove=0x7f060084;
        public static final int AddTripCanvas_Toast_DepartureDate_CanNotBeNull=0x7f06000d;
        public static final int AddTripCanvas_Toast_ReturnDate_CanNotBeNull=0x7f06000e;
        public static final int AddTripCanvas_Toast_Title_CanNotBeNull=0x7f06000c;
        public static final int BlogContentCanvas_Add_Fal=0x7f06004c;
        public static final int BlogContentCanvas_Add_Suc=0x7f06004b;
        public static final int BlogContentCanvas_Update_Fal=0x7f06004a;
        public static final int BlogContentCanvas_Update_Suc=0x7f060049;
        public static final int BlogListCanvas_ContextMenu_Delete=0x7f06004d;
        public static final int BlogListCanvas_ContextMenu_Remove=0x7f060085;
        public static final int BlogListCanvas_Menu_Add=0x7f06004e;
        public static final int CarContentCanvas_Toast_Add_Fal=0x7f060039;
        public static final int CarContentCanvas_Toast_Add_Suc=0x7f060038;
        public static final int CarContentCanvas_Toast_Update_Fal=0x7f060037;
        public static final int CarContentCanvas_Toast_Update_Suc=0x7f060036;
        public static final int CarListCanavs_Menu_Add=0x7f06003b;
        public static final int CarListCanvas_ContextMenu_Delete=0x7f06003a;
        public static final int CarListCanvas_ContextMenu_Remove=0x7f060086;
        public static final int Commen_Button_Submit=0x7f060001;
        public static final int EventInfoCanvas_Toast_Update_Fal=0x7f06005a;
        public static final int EventInfoCanvas_Toast_Update_Suc=0x7f060059;
        public static final int EventListCanavs_ContextMenu_Delete=0x7f060057;
        public static final int EventListCanvas_ContextMenu_Remove=0x7f060087;
        public static final int EventListCanvas_Menu_Add=0x7f060058;
        public static final int FlightContentCanavs_Toast_FlightInfo_Update_Fal=0x7f06001b;
        public static final int FlightContentCanvas_Toast_Add_FlightInfo_Fal=0x7f060023;
        public static final int FlightContentCanvas_Toast_Add_FlightInfo_Suc=0x7f060022;
        public static final int FlightContentCanvas_Toast_FlightInfo_Update_Suc=0x7f06001a;
        public static final int FlightListCanvas_ContextMenu_Delete_Flight=0x7f060025;
        public static final int FlightListCanvas_ContextMenu_Remove=0x7f060088;
        public static final int FlightListCanvas_Menu_AddFlight=0x7f060024;
        public static final int GetMyLocationCanvas_AlertDialog_ChooseThisPoint=0x7f06005c;
        public static final int GetMyLocationCanvas_Toast_CanNotFind=0x7f06005d;
        public static final int Global_Alert_AutoTrack_Exit=0x7f06007f;
        public static final int Global_Alert_ISExit=0x7f06007a;
        public static final int Global_Alert_IsUploadThisTask=0x7f06008f;
        public static final int Global_Alert_Privacy=0x7f06007c;
        public static final int Global_Dialog_Alawys_Allowed=0x7f060090;
        public static final int Global_Dialog_No=0x7f060005;
        public static final int Global_Dialog_Yes=0x7f060004;
        public static final int Global_Erro_CanNotFindCursor=0x7f060016;
        public static final int Global_List_NoData=0x7f060006;
        public static final int Global_Notification_ContentText=0x7f060083;
        public static final int Global_Notification_ContentTitle=0x7f060082;
        public static final int Global_Notification_TrackerText=0x7f060081;
        public static final int Global_Text_ADD_AN_ACTIVITY=0x7f060071;
        public static final int Global_Text_ADD_AN_EVENTE=0x7f060070;
        public static final int Global_Text_ADD_AN_INSURANCE=0x7f060076;
        public static final int Global_Text_ADD_A_BLOG=0x7f060073;
        public static final int Global_Text_ADD_A_CAR=0x7f060072;
        public static final int Global_Text_ADD_A_FLIGHT=0x7f060074;
        public static final int Global_Text_ADD_A_HOTEL=0x7f06006f;
        public static final int Global_Text_ADD_A_TODO=0x7f060077;
        public static final int Global_Text_ADD_A_TRIP=0x7f060075;
        public static final int Global_Text_AirLineName=0x7f060019;
        public static final int Global_Text_CabinType=0x7f060078;
        public static final int Global_Text_CheckIn_Date=0x7f060063;
        public static final int Global_Text_CheckOut_Date=0x7f060064;
        public static final int Global_Text_Content=0x7f060047;
        public static final int Global_Text_DepartureDate=0x7f060008;
        public static final int Global_Text_Departure_City=0x7f060011;
        public static final int Global_Text_Description=0x7f060010;
        public static final int Global_Text_End_Date=0x7f060060;
        public static final int Global_Text_Final_Destination=0x7f060012;
        public static final int Global_Text_Hotal_Address=0x7f060027;
        public static final int Global_Text_Hotal_Name=0x7f060026;
        public static final int Global_Text_Location=0x7f060043;
        public static final int Global_Text_LogOut=0x7f06007b;
        public static final int Global_Text_Privacy=0x7f06000b;
        public static final int Global_Text_ReturnDate=0x7f060009;
        public static final int Global_Text_START_Track=0x7f060013;
        public static final int Global_Text_STOP_Track=0x7f060014;
        public static final int Global_Text_Setting=0x7f060067;
        public static final int Global_Text_Start_Date=0x7f06005f;
        public static final int Global_Text_Submit=0x7f06000a;
        public static final int Global_Text_Title=0x7f060007;
        public static final int Global_Text_Update=0x7f060015;
        public static final int Global_Text_Update_OK=0x7f06007d;
        public static final int Global_Toast_AirLineName_CanNotBeNull=0x7f06001d;
        public static final int Global_Toast_CanNotConnectServer=0x7f060079;
        public static final int Global_Toast_CheckIn_CanNotBeNull=0x7f060065;
        public static final int Global_Toast_CheckOut_CanNotBeNull=0x7f060066;
        public static final int Global_Toast_Content_CanNotBeNull=0x7f060048;
        public static final int Global_Toast_DepartureCity_CanNotBeNull=0x7f06001e;
        public static final int Global_Toast_DepartureDate_CanNotBeNull=0x7f060020;
        public static final int Global_Toast_Description_CanNotBeNull=0x7f06005b;
        public static final int Global_Toast_EndDate_CanNotBeNull=0x7f060062;
        public static final int Global_Toast_FinalCity_CanNotBeNull=0x7f06001f;
        public static final int Global_Toast_Location_CanNotBeNull=0x7f060044;
        public static final int Global_Toast_ReturnDate_CanNotBeNull=0x7f060021;
        public static final int Global_Toast_StartDate_CanNotBeNull=0x7f060061;
        public static final int Global_Toast_title_CanNotBeNull=0x7f06001c;
        public static final int HelpCanvas_TextView_Content=0x7f060094;
        public static final int HelpCanvas_TextView_Title=0x7f060093;
        public static final int HotalContentCanvas_Toast_HotalAddress_CanNotBeNull=0x7f060029;
        public static final int HotalContentCanvas_Toast_HotalInfo_Add_Fal=0x7f06002d;
        public static final int HotalContentCanvas_Toast_HotalInfo_Add_Suc=0x7f06002c;
        public static final int HotalContentCanvas_Toast_HotalInfo_Update_Fal=0x7f06002b;
        public static final int HotalContentCanvas_Toast_HotalInfo_Update_Suc=0x7f06002a;
        public static final int HotalContentCanvas_Toast_HotalName_CanNotBeNull=0x7f060028;
        public static final int HotalContentCanvas_Toast_NoNetWork=0x7f06005e;
        public static final int HotalListCanvas_ContextMenu_Delete=0x7f06002e;
        public static final int HotalListCanvas_ContextMenu_Remove=0x7f060089;
        public static final int HotalListCanvas_Menu_AddHotal=0x7f06002f;
        public static final int InsuranceContentCanvas_Toast_Add_Fal=0x7f060033;
        public static final int InsuranceContentCanvas_Toast_Add_Suc=0x7f060032;
        public static final int InsuranceContentCanvas_Toast_Update_Fal=0x7f060031;
        public static final int InsuranceContentCanvas_Toast_Update_Suc=0x7f060030;
        public static final int InsuranceListCanvas_ContextMenu_Delete=0x7f060034;
        public static final int InsuranceListCanvas_ContextMenu_Remove=0x7f06008a;
        public static final int InsuranceListCanvas_Menu_Add=0x7f060035;
        public static final int LoginCanvas_AlertDialog_Login_Offline_flase=0x7f0600a3;
        public static final int LoginCanvas_Button_Login=0x7f060097;
        public static final int LoginCanvas_Button_Register=0x7f060098;
        public static final int LoginCanvas_CheckBox_auto_login=0x7f06009a;
        public static final int LoginCanvas_CheckBox_remember_password=0x7f060099;
        public static final int LoginCanvas_Dialog_Login_Content=0x7f06009e;
        public static final int LoginCanvas_Dialog_Login_Title=0x7f06009d;
        public static final int LoginCanvas_Menu_About=0x7f06009b;
        public static final int LoginCanvas_Menu_Help=0x7f06009c;
        public static final int LoginCanvas_TextView_LoginName=0x7f060095;
        public static final int LoginCanvas_TextView_Password=0x7f060096;
        public static final int LoginCanvas_Toast_LoginName_CanNotBeNull=0x7f0600a1;
        public static final int LoginCanvas_Toast_OffLine=0x7f06009f;
        public static final int LoginCanvas_Toast_Password_CanNotBeNull=0x7f0600a2;
        public static final int LoginCanvas_Toast_Register_Offline_CanNotRegister=0x7f0600a0;
        public static final int PhotoContentCanvas_Dialog_Picture_CanNotFind=0x7f060056;
        public static final int PhotoContentCanvas_Dialog_Picture_Loading=0x7f060055;
        public static final int PhotoListCanvas_ContextMenu_Delete=0x7f060054;
        public static final int PhotoListCanvas_ContextMenu_Remove=0x7f06008b;
        public static final int PhotoListCanvas_Menu_GetPhoto=0x7f060053;
        public static final int PhotoListCanvas_Menu_TakePhoto=0x7f060052;
        public static final int RegisterCanvas_TextView_ConfirmEmail=0x7f0600a6;
        public static final int RegisterCanvas_TextView_ConfirmPassword=0x7f0600a8;
        public static final int RegisterCanvas_TextView_EmailAddress=0x7f0600a5;
        public static final int RegisterCanvas_TextView_Password=0x7f0600a7;
        public static final int RegisterCanvas_TextView_UserID=0x7f0600a4;
        public static final int RegisterCanvas_Toast_Email_Again_CanNotBeNull=0x7f0600ab;
        public static final int RegisterCanvas_Toast_Email_CanNotBeNull=0x7f0600aa;
        public static final int RegisterCanvas_Toast_Email_MustBeTheSame=0x7f0600ae;
        public static final int RegisterCanvas_Toast_Password_Again_CanNotBeNull=0x7f0600ad;
        public static final int RegisterCanvas_Toast_Password_CanNotBeNull=0x7f0600ac;
        public static final int RegisterCanvas_Toast_Password_MustBeTheSame=0x7f0600af;
        public static final int RegisterCanvas_Toast_UserID_TooShot=0x7f06006d;
        public static final int RegisterCanvas_Toast_UserId_CanNotBeNull=0x7f0600a9;
        public static final int RegisterCanvas_UserID_Hint=0x7f0600b0;
        public static final int SetCanvas_TextView_Example=0x7f06006a;
        public static final int SetCanvas_TextView_ISUpload=0x7f06006c;
        public static final int SetCanvas_TextView_Style=0x7f060069;
        public static final int SetCanvas_TextView_Title_DateSetting=0x7f060068;
        public static final int SetCanvas_TextView_Title_UploadSetting=0x7f06006b;
        public static final int TodoContentCanvas_Toast_Add_Fal=0x7f06003f;
        public static final int TodoContentCanvas_Toast_Add_Suc=0x7f06003e;
        public static final int TodoContentCanvas_Toast_Updata_Suc=0x7f06003c;
        public static final int TodoContentCanvas_Toast_Update_Fal=0x7f06003d;
        public static final int TodoListCanvas_ContextMenu_Delete=0x7f060041;
        public static final int TodoListCanvas_ContextMenu_Remove=0x7f06008c;
        public static final int TodoListCanvas_Menu_Add=0x7f060040;
        public static final int TrackService_AutoTrack=0x7f06006e;
        public static final int TripInfoCanvas_Text_Track_EXPLAIN=0x7f06007e;
        public static final int TripInfoCanvas_Toast_UserInfo_Update_Fal=0x7f060018;
        public static final int TripInfoCanvas_Toast_UserInfo_Update_Suc=0x7f060017;
        public static final int TripListCanvas_ContextMenu_Delect=0x7f06000f;
        public static final int TripListCanvas_ContextMenu_Remove=0x7f06008d;
        public static final int TripListCanvas_Menu_add_trip=0x7f060002;
        public static final int Trip_ActivityListCanvas_Menu_Add_Activity=0x7f060003;
        public static final int UploadListCanvas_Menu_Delete_All_Done=0x7f060080;
        public static final int VoiceListCanavs_ContextMenu_Remove=0x7f06008e;
        public static final int VoiceListCanvas_Context_Menu_Delete=0x7f060050;
        public static final int VoiceListCanvas_Menu_Add=0x7f060051;
        public static final int VoiceListCanvas_Toast_CanNotFindData=0x7f06004f;
        public static final int app_name=0x7f060000;
    }
    public static final class styleable {
        /** This symbol is the offset where the {@link com.evlelia.iloho.activity.R.attr#backgroundColor}
  attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


@attr name com.evlelia.iloho.activity:backgroundColor
*/
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /** This symbol is the offset where the {@link com.evlelia.iloho.activity.R.attr#primaryTextColor}
  attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


@attr name com.evlelia.iloho.activity:primaryTextColor
*/
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /** This symbol is the offset where the {@link com.evlelia.iloho.activity.R.attr#secondaryTextColor}
  attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


@attr name com.evlelia.iloho.activity:secondaryTextColor
*/
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
        /** This symbol is the offset where the {@link com.evlelia.iloho.activity.R.attr#keywords}
  attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


@attr name com.evlelia.iloho.activity:keywords
*/
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /** This symbol is the offset where the {@link com.evlelia.iloho.activity.R.attr#refreshInterval}
  attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


@attr name com.evlelia.iloho.activity:refreshInterval
*/
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor com.evlelia.iloho.activity:backgroundColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_keywords com.evlelia.iloho.activity:keywords}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_primaryTextColor com.evlelia.iloho.activity:primaryTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval com.evlelia.iloho.activity:refreshInterval}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_secondaryTextColor com.evlelia.iloho.activity:secondaryTextColor}</code></td><td></td></tr>
           </table>
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
    }
}
