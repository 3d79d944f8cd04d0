package com.syvitia.sdk;

public final class R {
    private R () {}

    /**
     * styleable
     */
    public static final class styleable {
    	private styleable() {}

		 /**
		 * Attributes that can be used with a BarcodeScannerView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #BarcodeScannerView_shouldScaleToFill com.syvitia.sdk:shouldScaleToFill}</code></td><td></td></tr>
		 * </table>
		 * @see #BarcodeScannerView_shouldScaleToFill
		 */
		public static final int[] BarcodeScannerView = {
			0x7f0200e5
		};
		/**
		  * <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#shouldScaleToFill}
		  * attribute's value can be found in the {@link #BarcodeScannerView} array.
		  * @attr name com.syvitia.sdk:shouldScaleToFill
		  */
		public static final int BarcodeScannerView_shouldScaleToFill = 0;
    };

    /**
     * attr define
     */
    public static final class attr {
    	private attr() {}

    	/**
    	 * shouldScaleToFill
    	 */
        public static final int shouldScaleToFill=0x7f0200e5;;
    };



    /**
     * xml define
     */
    public static final class xml {
    	private xml() {}

    	/**
    	 * network_security_config
    	 */
        public static final int network_security_config = 0x7f0f0000;
    }

    /**
     * style define
     */
    public static final class style {
    	private style() {}

		public static final int AppBaseTheme=0x7f0d0005;
		public static final int AppTheme=0x7f0d0006;
		public static final int NoTitleDialog=0x7f0d00a7;
	};

    /**
     * string define
     */
    public static final class string {
    	private string() {}

        // BEGIN: Scene: Email
        public static final int BindingScene_Email_BindByPassword_Action=0x7f0c0000;
        public static final int BindingScene_Email_BindByPassword_Label=0x7f0c0001;
        public static final int BindingScene_Email_BindByPassword_Placeholder=0x7f0c0002;
        public static final int BindingScene_Email_EnterEmail_Action=0x7f0c0003;
        public static final int BindingScene_Email_EnterEmail_Label=0x7f0c0004;
        public static final int BindingScene_Email_NewBind_Action=0x7f0c0005;
        public static final int BindingScene_Email_NewBind_Password_Placeholder=0x7f0c0006;
        public static final int BindingScene_Email_NewBind_Password_Placeholder_Confirm=0x7f0c0007;
        public static final int BindingScene_Email_NewBind_Password_Rule=0x7f0c0008;
        public static final int BindingScene_Email_NewBind_VerificationCode_Action=0x7f0c0009;
        public static final int BindingScene_Email_NewBind_VerificationCode_Label=0x7f0c000a;
        public static final int BindingScene_Email_NewBind_VerificationCode_Placeholder=0x7f0c000b;
        public static final int BindingScene_Email_Prompt_AlreadyBind=0x7f0c000c;
        public static final int BindingScene_Email_Prompt_DayLimit=0x7f0c000d;
        public static final int BindingScene_Email_Prompt_EmailInvalid=0x7f0c000e;
        public static final int BindingScene_Email_Prompt_EnterEmail=0x7f0c000f;
        public static final int BindingScene_Email_Prompt_IGGIDLimit=0x7f0c0010;
        public static final int BindingScene_Email_Prompt_IPLimit=0x7f0c0011;
        public static final int BindingScene_Email_Prompt_PasswordDifferent=0x7f0c0012;
        public static final int BindingScene_Email_Prompt_PasswordIncorrect=0x7f0c0013;
        public static final int BindingScene_Email_Prompt_Success=0x7f0c0014;
        public static final int BindingScene_Email_Prompt_VerificationCodeError=0x7f0c0015;
        public static final int BindingScene_Email_Title_Label=0x7f0c0016;
        // END: Scene: Email

        // BEGIN: Scene: IGGAccount
        public static final int BindingScene_IGGAccount_Prompt_AlreadyBind=0x7f0c0017;
        // END: Scene: IGGAccount

        // BEGIN: Scene: PhoneNumber
        public static final int BindingScene_PhoneNumber_Bind_Action=0x7f0c0018;
        public static final int BindingScene_PhoneNumber_Bind_Action_Resend=0x7f0c0019;
        public static final int BindingScene_PhoneNumber_Bind_Action_Resend_Timer=0x7f0c001a;
        public static final int BindingScene_PhoneNumber_Bind_Label=0x7f0c001b;
        public static final int BindingScene_PhoneNumber_Bind_Placeholder=0x7f0c001c;
        public static final int BindingScene_PhoneNumber_EnterPhone_Action=0x7f0c001d;
        public static final int BindingScene_PhoneNumber_EnterPhone_Label=0x7f0c001e;
        public static final int BindingScene_PhoneNumber_EnterPhone_Placeholder=0x7f0c001f;
        public static final int BindingScene_PhoneNumber_Prompt_AlreadyBind=0x7f0c0020;
        public static final int BindingScene_PhoneNumber_Prompt_DayLimit=0x7f0c0021;
        public static final int BindingScene_PhoneNumber_Prompt_DeviceLimit=0x7f0c0022;
        public static final int BindingScene_PhoneNumber_Prompt_IGGIDLimit=0x7f0c0023;
        public static final int BindingScene_PhoneNumber_Prompt_IPLimit=0x7f0c0024;
        public static final int BindingScene_PhoneNumber_Prompt_PhoneInvalid=0x7f0c0025;
        public static final int BindingScene_PhoneNumber_Prompt_SendFailed=0x7f0c0026;
        public static final int BindingScene_PhoneNumber_Prompt_Success=0x7f0c0027;
        public static final int BindingScene_PhoneNumber_Prompt_VerificationCodeError=0x7f0c0028;
        public static final int BindingScene_PhoneNumber_Title_Label=0x7f0c0029;
        // END: Scene: PhoneNumber

        // BEGIN: Scene: ThirdPartyAccount
        public static final int BindingScene_ThirdPartyAccount_Prompt_AlreadyBind=0x7f0c002a;
        public static final int BindingScene_ThirdPartyAccount_Prompt_Success=0x7f0c002b;
        // END: Scene: ThirdPartyAccount

        // BEGIN: Common
        public static final int Common_Prompt_Action_Cancel=0x7f0c002c;
        public static final int Common_Prompt_Action_Confirm=0x7f0c002d;
        public static final int Common_Prompt_Failed=0x7f0c002e;
        public static final int Common_Prompt_Title=0x7f0c002f;
        // END: Common

        // BEGIN: Scene: Email
        public static final int LoginScene_Email_CreateLogin_Action=0x7f0c0030;
        public static final int LoginScene_Email_CreateLogin_Label=0x7f0c0031;
        public static final int LoginScene_Email_CreateLogin_SetPassword_Placeholder=0x7f0c0032;
        public static final int LoginScene_Email_CreateLogin_SetPassword_Placeholder_Confirm=0x7f0c0033;
        public static final int LoginScene_Email_CreateLogin_SetPassword_Rule=0x7f0c0034;
        public static final int LoginScene_Email_CreateLogin_VerificationCode_Action=0x7f0c0035;
        public static final int LoginScene_Email_CreateLogin_VerificationCode_Placeholder=0x7f0c0036;
        public static final int LoginScene_Email_CreateLogin_VerificationCode_Second_Action=0x7f0c0037;
        public static final int LoginScene_Email_EnterEmail_Action=0x7f0c0038;
        public static final int LoginScene_Email_EnterEmail_Label=0x7f0c0039;
        public static final int LoginScene_Email_EnterEmail_Placeholder=0x7f0c003a;
        public static final int LoginScene_Email_Forgotten_Password=0x7f0c003b;
        public static final int LoginScene_Email_NewLogin_Action=0x7f0c003c;
        public static final int LoginScene_Email_NewLogin_Label=0x7f0c003d;
        public static final int LoginScene_Email_NewLogin_Placeholder=0x7f0c003e;
        public static final int LoginScene_Email_PasswordLogin_Action=0x7f0c003f;
        public static final int LoginScene_Email_PasswordLogin_Label=0x7f0c0040;
        public static final int LoginScene_Email_PasswordLogin_Placeholder=0x7f0c0041;
        public static final int LoginScene_Email_Prompt_AlreadyLogin=0x7f0c0042;
        public static final int LoginScene_Email_Prompt_DayLimit=0x7f0c0043;
        public static final int LoginScene_Email_Prompt_EmailInvalid=0x7f0c0044;
        public static final int LoginScene_Email_Prompt_IPLimit=0x7f0c0045;
        public static final int LoginScene_Email_Prompt_NewLogin=0x7f0c0046;
        public static final int LoginScene_Email_Prompt_PasswordDifferent=0x7f0c0047;
        public static final int LoginScene_Email_Prompt_PasswordIncorrect=0x7f0c0048;
        public static final int LoginScene_Email_Prompt_VerificationCodeError=0x7f0c0049;
        public static final int LoginScene_Email_Title=0x7f0c004a;
        // END: Scene: Email

        // BEGIN: Scene: Guest
        public static final int LoginScene_Guest_Prompt_LoginConfirm=0x7f0c004b;
        public static final int LoginScene_Guest_Prompt_NewCreate=0x7f0c004c;
        // END: Scene: Guest

        // BEGIN: Scene: IGGAccount
        public static final int LoginScene_IGGAccount_Prompt_NewCreate=0x7f0c004d;
        public static final int LoginScene_IGGAccount_Title=0x7f0c004e;
        // END: Scene: IGGAccount

        // BEGIN: Scene: PhoneNumber
        public static final int LoginScene_PhoneNumber_Bind_Label=0x7f0c004f;
        public static final int LoginScene_PhoneNumber_EnterPhone_Action=0x7f0c0050;
        public static final int LoginScene_PhoneNumber_EnterPhone_Label=0x7f0c0051;
        public static final int LoginScene_PhoneNumber_EnterPhone_Placeholder=0x7f0c0052;
        public static final int LoginScene_PhoneNumber_EnterPhone_Prompt=0x7f0c0053;
        public static final int LoginScene_PhoneNumber_Login_Action=0x7f0c0054;
        public static final int LoginScene_PhoneNumber_Login_Action_Resend=0x7f0c0055;
        public static final int LoginScene_PhoneNumber_Login_Action_Resend_Time=0x7f0c0056;
        public static final int LoginScene_PhoneNumber_Login_Label=0x7f0c0057;
        public static final int LoginScene_PhoneNumber_Login_Placeholder=0x7f0c0058;
        public static final int LoginScene_PhoneNumber_Prompt_AlreadyLogin=0x7f0c0059;
        public static final int LoginScene_PhoneNumber_Prompt_Confirm=0x7f0c005a;
        public static final int LoginScene_PhoneNumber_Prompt_DayLimit=0x7f0c005b;
        public static final int LoginScene_PhoneNumber_Prompt_IPLimit=0x7f0c005c;
        public static final int LoginScene_PhoneNumber_Prompt_PhoneInvalid=0x7f0c005d;
        public static final int LoginScene_PhoneNumber_Prompt_VerificationCodeError=0x7f0c005e;
        // END: Scene: PhoneNumber

        // BEGIN: Scene: ThirdPartyAccount
        public static final int LoginScene_ThirdPartyAccount_Prompt_AlreadyLogin=0x7f0c005f;
        public static final int LoginScene_ThirdPartyAccount_Prompt_LoginConfirm=0x7f0c0060;
        public static final int LoginScene_ThirdPartyAccount_Prompt_NewCreate=0x7f0c0061;
        // END: Scene: ThirdPartyAccount

        // BEGIN: Root: Scene
        public static final int LoginScene_Title_DetailLabel=0x7f0c0062;
        public static final int LoginScene_Title_Label=0x7f0c0063;
        // END: Root: Scene

        // BEGIN: Scene: Main
        public static final int MainScene_LoginInfo_Action_Bind=0x7f0c0064;
        public static final int MainScene_LoginInfo_Action_Binded=0x7f0c0065;
        public static final int MainScene_LoginInfo_Action_ChangePhone=0x7f0c0066;
        public static final int MainScene_LoginInfo_Action_ModifyPassword=0x7f0c0067;
        public static final int MainScene_LoginInfo_Label_Email=0x7f0c0068;
        public static final int MainScene_LoginInfo_Label_Guest=0x7f0c0069;
        public static final int MainScene_LoginInfo_Label_PhoneNo=0x7f0c006a;
        public static final int MainScene_LoginInfo_Value_BindCurrentDevice=0x7f0c006b;
        public static final int MainScene_LoginInfo_Value_BindOtherDevice=0x7f0c006c;
        public static final int MainScene_LoginInfo_Value_None=0x7f0c006d;
        public static final int MainScene_Login_Label=0x7f0c006e;
        public static final int MainScene_Login_Value_Amazon=0x7f0c006f;
        public static final int MainScene_Login_Value_Email=0x7f0c0070;
        public static final int MainScene_Login_Value_Facebook=0x7f0c0071;
        public static final int MainScene_Login_Value_GameCenter=0x7f0c0072;
        public static final int MainScene_Login_Value_Google=0x7f0c0073;
        public static final int MainScene_Login_Value_Guest=0x7f0c0074;
        public static final int MainScene_Login_Value_IGGAccount=0x7f0c0075;
        public static final int MainScene_Login_Value_Instagram=0x7f0c0076;
        public static final int MainScene_Login_Value_Line=0x7f0c0077;
        public static final int MainScene_Login_Value_PhoneNumber=0x7f0c0078;
        public static final int MainScene_Login_Value_Twitter=0x7f0c0079;
        public static final int MainScene_Login_Value_VK=0x7f0c007a;
        public static final int MainScene_Login_Value_Wechat=0x7f0c007b;
        public static final int MainScene_RealNameVerification_Action_Already=0x7f0c007c;
        public static final int MainScene_RealNameVerification_Action_Normal=0x7f0c007d;
        public static final int MainScene_SecurityWarming_DetailLabel=0x7f0c007e;
        public static final int MainScene_SecurityWarming_Label=0x7f0c007f;
        public static final int MainScene_SwitchAccount_Action=0x7f0c0080;
        public static final int MainScene_Title_Label=0x7f0c0081;
        // END: Scene: Main

        // BEGIN: Scene: Phone
        public static final int RebindScene_Phone_Bind_Action=0x7f0c0082;
        public static final int RebindScene_Phone_Bind_Action_Resend=0x7f0c0083;
        public static final int RebindScene_Phone_Bind_Label=0x7f0c0084;
        public static final int RebindScene_Phone_Bind_Placeholder=0x7f0c0085;
        public static final int RebindScene_Phone_EnterNewPhone_Action=0x7f0c0086;
        public static final int RebindScene_Phone_EnterNewPhone_Label=0x7f0c0087;
        public static final int RebindScene_Phone_EnterNewPhone_Placeholder=0x7f0c0088;
        public static final int RebindScene_Phone_Identity_Action=0x7f0c0089;
        public static final int RebindScene_Phone_Identity_Action_Resend=0x7f0c008a;
        public static final int RebindScene_Phone_Identity_Label=0x7f0c008b;
        public static final int RebindScene_Phone_Identity_Placeholder=0x7f0c008c;
        public static final int RebindScene_Phone_Login_Action_Resend_Countdown=0x7f0c008d;
        public static final int RebindScene_Phone_PromptFailed_EqualToCurrent=0x7f0c008e;
        public static final int RebindScene_Phone_PromptView_Action_Cancel=0x7f0c008f;
        public static final int RebindScene_Phone_PromptView_Action_Confirm=0x7f0c0090;
        public static final int RebindScene_Phone_PromptView_Action_Confirm_Description=0x7f0c0091;
        public static final int RebindScene_Phone_PromptView_DetailTitle=0x7f0c0092;
        public static final int RebindScene_Phone_PromptView_Title=0x7f0c0093;
        public static final int RebindScene_Phone_Prompt_DayLimit=0x7f0c0094;
        public static final int RebindScene_Phone_Prompt_DeviceLimit=0x7f0c0095;
        public static final int RebindScene_Phone_Prompt_Failed_HasBound=0x7f0c0096;
        public static final int RebindScene_Phone_Prompt_IGGIDLimit=0x7f0c0097;
        public static final int RebindScene_Phone_Prompt_IPLimit=0x7f0c0098;
        public static final int RebindScene_Phone_Prompt_Success=0x7f0c0099;
        public static final int RebindScene_Phone_Prompt_VerificationCodeError=0x7f0c009a;
        // END: Scene: Phone

        // BEGIN: Scene: Modify
        public static final int ResetPasswordScene_Modify_Action=0x7f0c009b;
        public static final int ResetPasswordScene_Modify_Placeholder_ConfirmPassword=0x7f0c009c;
        public static final int ResetPasswordScene_Modify_Placeholder_CurrentPassword=0x7f0c009d;
        public static final int ResetPasswordScene_Modify_Placeholder_NewPassword=0x7f0c009e;
        public static final int ResetPasswordScene_Modify_Prompt_Failed=0x7f0c009f;
        public static final int ResetPasswordScene_Modify_Prompt_OldNewPasswordSame=0x7f0c00a0;
        public static final int ResetPasswordScene_Modify_Prompt_PasswordDifferent=0x7f0c00a1;
        public static final int ResetPasswordScene_Modify_Prompt_PasswordIncorrect=0x7f0c00a2;
        public static final int ResetPasswordScene_Modify_Prompt_Success=0x7f0c00a3;
        public static final int ResetPasswordScene_Modify_Rule=0x7f0c00a4;
        public static final int ResetPasswordScene_Modify_Title_Label=0x7f0c00a5;
        public static final int ResetPasswordScene_Reset_Action=0x7f0c00a6;
        public static final int ResetPasswordScene_Reset_Bind_Action=0x7f0c00a7;
        public static final int ResetPasswordScene_Reset_Bind_Label=0x7f0c00a8;
        public static final int ResetPasswordScene_Reset_Bind_Label_Rule=0x7f0c00a9;
        public static final int ResetPasswordScene_Reset_Bind_Placeholder_ConfirmPassword=0x7f0c00aa;
        public static final int ResetPasswordScene_Reset_Bind_Placeholder_Password=0x7f0c00ab;
        public static final int ResetPasswordScene_Reset_Bind_Placeholder_VerificationCode=0x7f0c00ac;
        public static final int ResetPasswordScene_Reset_EnterEmail_Action=0x7f0c00ad;
        public static final int ResetPasswordScene_Reset_EnterEmail_Label=0x7f0c00ae;
        public static final int ResetPasswordScene_Reset_EnterEmail_VerificationCode_Label=0x7f0c00af;
        public static final int ResetPasswordScene_Reset_Enter_Email_Label=0x7f0c00b0;
        public static final int ResetPasswordScene_Reset_Placeholder_ConfirmPassword=0x7f0c00b1;
        public static final int ResetPasswordScene_Reset_Placeholder_NewPassword=0x7f0c00b2;
        public static final int ResetPasswordScene_Reset_Prompt=0x7f0c00b3;
        public static final int ResetPasswordScene_Reset_Prompt_PasswordDifferent=0x7f0c00b4;
        public static final int ResetPasswordScene_Reset_Prompt_Success=0x7f0c00b5;
        public static final int ResetPasswordScene_Reset_Prompt_VerificationCodeError=0x7f0c00b6;
        public static final int ResetPasswordScene_Reset_Rule=0x7f0c00b7;
        public static final int ResetPasswordScene_Reset_Title_Label=0x7f0c00b8;
        public static final int ResetPasswordScene_Reset_VerificationCode_Action=0x7f0c00b9;
        public static final int ResetPasswordScene_Reset_VerificationCode_Placeholder=0x7f0c00ba;
        // END: Scene: Modify

        // BEGIN: Root: Scene
        public static final int SessionExpired_LastLogin=0x7f0c00bb;
        public static final int SessionExpired_OtherWayToLogin=0x7f0c00bc;
        public static final int SessionExpired_Prompt_KickOff=0x7f0c00bd;
        public static final int SessionExpired_Prompt_LoginOtherDevice=0x7f0c00be;
        public static final int SessionExpired_Prompt_SessionExpired=0x7f0c00bf;
        // END: Root: Scene

        public static final int goto_market_tip=0x7f0c0125;
        public static final int igg_sdk_services_version=0x7f0c0126;
        public static final int qrcode_tip=0x7f0c014b;
        public static final int rate=0x7f0c014c;
        public static final int rate_later=0x7f0c014d;


    };
    /**
     * raw define
     */
    public static final class raw {
    	private raw() {}

		public static final int keep = 0x7f0b0000;;
	};

    /**
     * layout define
     */
    public static final class layout {
    	private layout() {}

    	/**
    	 * 通知面板
    	 */
		public static final int getui_notification = 0x7f090027;;
		/**
		 * 账号认证
		 */
		public static final int activity_igg_passport_webview = 0x7f09001d;;
		/**
		 * qrcode scann
		 */
		public static final int activity_qrcode_scanner = 0x7f09001f;
		/**
		 * 评分
		 */
		public static final int apprating_confirmation_view = 0x7f090021;
		/**
		 * get推送的扩展通知面板
		 */
		public static final int notification_layout_big = 0x7f09002b;;
		/**
		 * 实名认证
		 */
		public static final int real_name_verification_panel = 0x7f090039;
		/**
		 * webview
		 */
		public static final int web_viewer = 0x7f09003e;

    }

    /**
     * drawable
     */
    public static final class drawable {
    	private drawable() {}

		public static final int album=0x7f060054;;
		public static final int close=0x7f060056;
		public static final int close_light=0x7f060057;
		public static final int ic_picture_loadfailed = 0x7f0600cd;
		/**
		 * 小图 加载中
		 */
		public static final int ic_picture_loading = 0x7f0600ce;

		public static final int ic_stat_gcm=0x7f0600e0;
		/**
		 * 返回按钮
		 */
		public static final int icon_back=0x7f0600ea;
		/**
		 * get推送
		 */
		public static final int push=0x7f0600f7;
		public static final int push_small=0x7f0600f8;
		public static final int scan_light = 0x7f0600f9;;
		/**
		 * 关闭开关的背景
		 */
		public static final int turn_off_bg=0x7f0600fc;
		/**
		 * 开关
		 */
		public static final int turn_on=0x7f0600fd;
		/**
		 * 关闭按钮
		 */
		public static final int webviewer_close = 0x7f0600fe;;

    }

    public static final class color {
    	private color() {}

    	public static final int transparent = 0x7f040090;
    	public static final int viewfinder_border = 0x7f0400a1;
		public static final int viewfinder_laser=0x7f0400a2;
		public static final int viewfinder_mask=0x7f0400a3;
		/**
    	 * 扫描提示语颜色
    	 */
		public static final int viewfinder_tip_text = 0x7f0400a4;;

    }

	/**
     * dimen define
     */
    public static final class dimen {
    	private dimen() {}

    	/**
    	 * qrcode扫描提示语大小
    	 */
    	public static final int qrcode_tip = 0x7f05007b;
    }

    /**
     * id define
     */
    public static final class id {
    	private id() {}

    	public static final int getui_big_bigtext_defaultView = 0x7f070054;
		public static final int getui_big_bigview_defaultView = 0x7f070055;
		public static final int getui_big_defaultView = 0x7f070056;
		public static final int getui_big_default_Content = 0x7f070057;
		public static final int getui_big_imageView_headsup = 0x7f070058;;
		public static final int getui_big_imageView_headsup2 = 0x7f070059;;
		public static final int getui_big_notification = 0x7f07005a;;
		/**
		 * 通知面板内容
		 */
		public static final int getui_big_notification_content = 0x7f07005b;
		/**
		 * 通知面板时间
		 */
		public static final int getui_big_notification_date = 0x7f07005c;
		/**
		 * 通知面板ICON
		 */
		public static final int getui_big_notification_icon = 0x7f07005d;;
		/**
		 * 图标ID
		 */
		public static final int getui_big_notification_icon2 = 0x7f07005e;;
		/**
		 * 通知面板标题
		 */
		public static final int getui_big_notification_title = 0x7f07005f;;
		public static final int getui_big_notification_title_center = 0x7f070060;;
		public static final int getui_big_text_headsup=0x7f070061;;

		public static final int ll_confirmation_operation = 0x7f0700ab;;
		public static final int getui_bigview_banner = 0x7f070062;;
		public static final int getui_bigview_expanded = 0x7f070063;;
		public static final int getui_headsup_banner=0x7f070064;
		public static final int getui_icon_headsup = 0x7f070065;;
		public static final int getui_message_headsup = 0x7f070066;;
		public static final int getui_notification_L = 0x7f070067;
		public static final int getui_notification_L_context = 0x7f070068;
		/**
		 * 小通知面板-图标
		 */
		public static final int getui_notification_L_icon = 0x7f070069;;
		public static final int getui_notification_L_line1=0x7f07006a;;
		public static final int getui_notification_L_line2 = 0x7f07006b;;
		public static final int getui_notification_L_line3 = 0x7f07006c;;
		public static final int getui_notification_L_right_icon=0x7f07006d;;
		public static final int getui_notification_L_time = 0x7f07006e;;
		public static final int getui_notification__style2_title = 0x7f07006f;;
		/**
		 * 通知面板背景
		 */
		public static final int getui_notification_bg = 0x7f070070;;
		public static final int getui_notification_date = 0x7f070071;;
		public static final int getui_notification_download_L = 0x7f070072;;
		public static final int getui_notification_download_content = 0x7f070073;;
		public static final int getui_notification_download_content_L = 0x7f070074;;
		public static final int getui_notification_download_info_L = 0x7f070075;;
		public static final int getui_notification_download_progressBar_L=0x7f070076;;
		public static final int getui_notification_download_progressbar=0x7f070077;
		public static final int getui_notification_download_title_L = 0x7f070078;;
		public static final int getui_notification_headsup = 0x7f070079;;
		/**
		 * 通知面板的图标
		 */
		public static final int getui_notification_icon = 0x7f07007a;;
		/**
		 * 通知面板的logo
		 */
		public static final int getui_notification_icon2 = 0x7f07007b;;
		public static final int getui_notification_l_layout = 0x7f07007c;;
		public static final int getui_notification_style1 = 0x7f07007d;;
		public static final int getui_notification_style1_content = 0x7f07007e;;
		public static final int getui_notification_style1_title = 0x7f07007f;;
		public static final int getui_notification_style2 = 0x7f070080;;
		public static final int getui_notification_style3 = 0x7f070081;;
		public static final int getui_notification_style3_content = 0x7f070082;;
		public static final int getui_notification_style4 = 0x7f070083;;
		/**
		 * 小通知面板-标题
		 */
		public static final int getui_notification_title_L = 0x7f070084;;
		public static final int getui_root_view = 0x7f070085;;
		public static final int getui_time_headsup = 0x7f070086;;
		public static final int getui_title_headsup = 0x7f070087;;
		public static final int rl_content = 0x7f0700c5;
		public static final int rl_title = 0x7f0700c7;
		public static final int tv_back=0x7f0700f2;;
		public static final int tv_open_photo_picker = 0x7f0700f5;;
		public static final int tv_title=0x7f0700f6;;
		public static final int content_frame = 0x7f070042;;
		/**
		 * 账号认证
		 */
		public static final int wv_auth_content = 0x7f070101;;
		public static final int bt_ok = 0x7f070028;
		public static final int bt_cancel = 0x7f070027;
		/**
		 * 账号认证的返回
		 */
		public static final int iv_back = 0x7f070095;;
		/**
		 * 账号认证的返回 panel
		 */
		public static final int rl_back = 0x7f0700c4;;
		/**
		 * 进度条
		 */
		public static final int pb_web_content_load_progress = 0x7f0700ba;;
		/**
		 * 关闭 scan
		 */
		public static final int tv_close = 0x7f0700f3;;
		/**
		 * 开关
		 */
		public static final int tv_toggle_flash = 0x7f0700f7;;
		public static final int rl_operation_panel = 0x7f0700c6;;
    }

    public static final class integer {
    	private integer() {}

    	public static final int viewfinder_border_length = 0x7f080006;
		public static final int viewfinder_border_width = 0x7f080007;;

    }
};
