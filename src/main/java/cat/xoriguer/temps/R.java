package cat.xoriguer.temps;

public final class R {
    private R() {}
    public static final class color {
        public static int ic_launcher_background=2131034179;
        public static int xoriguer_inici_fons=2131034216;
    }
    public static final class drawable {
        public static int giny_boto=2131165293;
        public static int giny_fons=2131165294;
        public static int ic_launcher_background=2131165303;
        public static int ic_launcher_foreground=2131165304;
        public static int splash=2131165319;
        public static int splash_icona=2131165320;
        public static int temps_boira=2131165321;
        public static int temps_lluna=2131165322;
        public static int temps_lluna_nuvol=2131165323;
        public static int temps_neu=2131165324;
        public static int temps_nuvol=2131165325;
        public static int temps_plugim=2131165326;
        public static int temps_pluja=2131165327;
        public static int temps_pluja_forta=2131165328;
        public static int temps_ruixat=2131165329;
        public static int temps_sol=2131165330;
        public static int temps_sol_nuvol=2131165331;
        public static int temps_tempesta=2131165332;
    }
    public static final class id {
        public static int giny_arrel=2131230818;
        public static int giny_d1_ic=2131230819;
        public static int giny_d1_nom=2131230820;
        public static int giny_d1_t=2131230821;
        public static int giny_d2_ic=2131230822;
        public static int giny_d2_nom=2131230823;
        public static int giny_d2_t=2131230824;
        public static int giny_d3_ic=2131230825;
        public static int giny_d3_nom=2131230826;
        public static int giny_d3_t=2131230827;
        public static int giny_d4_ic=2131230828;
        public static int giny_d4_nom=2131230829;
        public static int giny_d4_t=2131230830;
        public static int giny_desc=2131230831;
        public static int giny_dies=2131230832;
        public static int giny_fons=2131230833;
        public static int giny_hora=2131230834;
        public static int giny_icona=2131230835;
        public static int giny_lloc=2131230836;
        public static int giny_maxmin=2131230837;
        public static int giny_refresca=2131230838;
        public static int giny_temp=2131230839;
    }
    public static final class layout {
        public static int activity_main=2131427356;
        public static int giny_temps=2131427359;
        public static int giny_temps_petit=2131427360;
    }
    public static final class mipmap {
        public static int ic_launcher=2131492864;
        public static int ic_launcher_background=2131492865;
        public static int ic_launcher_foreground=2131492866;
        public static int ic_launcher_round=2131492867;
    }
    public static final class string {
        public static int app_name=2131558428;
        public static int custom_url_scheme=2131558454;
        public static int giny_descripcio=2131558455;
        public static int package_name=2131558457;
        public static int title_activity_main=2131558460;
    }
    public static final class xml {
        public static int config=2131755008;
        public static int file_paths=2131755009;
        public static int giny_temps_info=2131755010;
    }
    public static final class style {
        public static int AppTheme=2131623941;
        public static int AppTheme_NoActionBar=2131623942;
        public static int AppTheme_NoActionBarLaunch=2131623943;
    }
}
