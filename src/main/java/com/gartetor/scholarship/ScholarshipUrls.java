/*
 * Holds the scholarship module's HTTP endpoints as public static String.format templates, most
 * built by joining a host field, an optional path and a query with %s and %d placeholders.
 * String.format inserts arguments as they are, so any URL encoding has to be done before
 * formatting. Host-based templates are concatenated once, when the class initialises, so assigning
 * a host field afterwards changes nothing already built; setHosts stores new hosts and then
 * reassigns the templates it lists. Templates with fixed hosts, and final ones, keep one value.
 * Several templates end in Pages=, Page=, pageNum= or searchNum= with nothing after it, so a value
 * is appended after formatting.
 */
package com.gartetor.scholarship;

public class ScholarshipUrls {
    //通用
    public static String hotJournalUrl = "http://m.mobile-library.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";
    /**
     * A query fragment starting with &, for appending after a template that already has its ?
     * part.
     */
    public static String psSuffix = "&ps=50";
    public static String topicSearchUrl = "http://www.sample-publisher.example/ipad/getdata.aspx?action=searchtopic&kw=%s";
    public static String categoryUrl = "http://www.sample-publisher.example/ipad/getdata.aspx?action=cate&u=&type=1";
    public static String topicByCategoryUrl = "http://www.sample-publisher.example/ipad/getdata.aspx?action=searchtopic&cate=%s&count=10";
    public static String hotUrl = "http://www.sample-publisher.example/ipad/getdata.aspx?action=hot&page=1&count=%d&u=&type=2";
    public static String hotNpUrl = "http://m.mobile-library.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";

    /**
     * The host fields are only read when the templates are built: at class load, then again in
     * setHosts. By default they all name the back end of the one server setting, ApiUrls.getServer().
     */
    private static final String SERVER_HOST = com.elnoren.mobile.ApiUrls.getServer().replaceFirst("^[a-z]+://", "");
    /**
     * Static initialisers run top to bottom, so these host fields have to stay above every
     * template that concatenates them.
     */
    public static String mainHost = SERVER_HOST;
    public static String bookHost = SERVER_HOST;
    public static String engHost = SERVER_HOST;
    public static String journalHost = SERVER_HOST;
    public static String newspaperHost = SERVER_HOST;
    public static String qwHost = SERVER_HOST;
    public static String mcHost = SERVER_HOST;
    /**
     * Read only when a template is concatenated, so changing it later affects neither existing
     * templates nor magYearUrl, which spells the same path out literally.
     */
    public static String mobileJsonPath = "/views/specific/mobilejson";

    /**
     * Three %s placeholders: dxNumber, unitid and enc. Like newsSearchUrl, feedbackUrl and
     * journalDetailJsonUrl, it is not reassigned by setHosts, so it keeps the host read at class
     * initialisation.
     */
    public static String bookByDxUrl = "http://" + bookHost + mobileJsonPath + "/searchbookforiphone.jsp?json=mjson&dxNumber=%s&unitid=%s&enc=%s&showdown=1";
    public static String newsSearchUrl = "http://" + newspaperHost + "/news/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
    /**
     * A fixed host on port 8181, so it does not follow any host field.
     */
    public static String webpageSearchUrl = "http://dx.news-search.example:8181/webpage/majax.jhtml?sw=%s&p.pageSize=10&p.pageNum=";
    public static String feedbackUrl = "http://" + mcHost + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";
    public static String downloadPageUrl = "http://static.apk.hiapk.com/html/2012/11/1006655.html";

    public static String localShelfUrl = "http://m.mobile-library.example/mobilelibraryactions?action=local_book_shelf";
    /**
     * A relative path, with no scheme or host, unlike the other templates.
     */
    public static String logoutUrl = "logout.jspx?backurl=/component/blank.jsp";
    public static String browseHistoryUrl = "http://m.mobile-library.example/mobilelibraryactions?action=browse_history";
    public static String searchHistoryUrl = "http://m.mobile-library.example/mobilelibraryactions?action=search_history";
    public static String readUrl = "http://m.mobile-library.example/mobilelibraryactions?action=read";
    public static String readAbstractUrl = "http://m.mobile-library.example/mobilelibraryactions?action=read_abstract&param";
    public static String readAbstractByUrl = "http://m.mobile-library.example/mobilelibraryactions?action=read_abstract&url=";
    public static String downloadUrl = "http://m.mobile-library.example/mobilelibraryactions?action=download";
    public static String shownvParam = "shownv=false";
    public static final String recoUrl = "http://m.ebook-portal.example/apis/ird/reco.jspx?channel=book&start=&end=";
    /**
     * Both placeholders are %d, so start and end must be integers; recoUrl leaves them empty
     * instead.
     */
    public static final String recoPagedUrl = "http://m.ebook-portal.example/apis/ird/reco.jspx?channel=book&start=%d&end=%d";
    public static String documentTransmitUrl = "http://m.mobile-library.example/mobilelibraryactions?action=document_transmit";
    public static String yuntuBookSubmitUrl = "http://www.cloud-catalog.example/booksubmit.do?";
    public static String yuntuMagSubmitUrl = "http://www.cloud-catalog.example/magsubmit.do?";
    public static String yuntuImageUrl = "http://www.cloud-catalog.example/vImage.jsp?border=no&mobile=3g";
    /**
     * Appended to another URL, hence the leading &: two %s page bounds, a %d tag value and a %s
     * code.
     */
    public static String pageRangeFormat = "&stpage=%s&etpage=%s&fbf.mulutag=%d&fbf.verifycode=%s";

    public static final int TYPE_ALL = 1;
    public static final int PAGE_SIZE_SMALL = 12;
    public static final int PAGE_SIZE_MEDIUM = 16;
    public static final int PAGE_SIZE_LARGE = 24;
    /**
     * Evaluates to "&jpagesize=24" from PAGE_SIZE_LARGE.
     */
    public static String pageSizeSuffix = "&jpagesize=" + PAGE_SIZE_LARGE;
    /**
     * Each %% is printed as one literal %, leaving four real placeholders in order: searchDomain
     * %s, classifyId %d, a %s inside the encoded formula and sw %s.
     */
    public static String addSearchUrl = "http://" + mcHost + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

    /**
     * Copies of the hosts taken when the class initialises, and taken again in setHosts after the
     * new hosts are stored.
     */
    public static String activeBookHost = bookHost;
    public static String activeJournalHost = journalHost;
    public static String activeNewspaperHost = newspaperHost;

    //搜索
    public static String searchUrl = "http://" + bookHost + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

    //电子书
    public static String bookClassifyUrl = "http://" + bookHost + mobileJsonPath + "/bookclassifybyjson.jsp";
    public static String bookSearchUrl = "http://" + bookHost + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
    /**
     * bookSearchUrl plus a %d page size, for example PAGE_SIZE_MEDIUM to request 16 items.
     */
    public static String bookSearchPagedUrl = "http://" + bookHost + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d&jpagesize=%d";

    //期刊
    @Deprecated
    public static String journalSearchUrl = "http://" + bookHost + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";
    public static String journalInfoUrl = "http://" + journalHost + mobileJsonPath + "/searJourInfobydxid.jsp?dxNumber=%s";
    public static String journalDetailUrl = "http://" + engHost + mobileJsonPath + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
    public static String journalDetailJsonUrl = "http://" + journalHost + mobileJsonPath + "/searchjourdetailbyjson.jsp?dxNumber=%s&d=%s";
    public static String journalClassifyUrl = "http://" + journalHost + mobileJsonPath + "/jourclassifybyjson.jsp";
    public static String magSearchUrl = "http://" + engHost + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
    /**
     * Identical to magSearchUrl apart from choren=1 instead of choren=0.
     */
    public static String magSearchChorenUrl = "http://" + engHost + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";
    public static String journalInfoByIdUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
    public static String latestJournalUrl = "http://" + engHost + mobileJsonPath + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";
    public static String magInfoUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s";
    public static String magYearUrl = "http://" + engHost + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
    public static String journalYearUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
    public static String magYearJsonUrl = "http://" + engHost + mobileJsonPath + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
    public static String journalIssueUrl = "http://" + journalHost + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
    /**
     * Three %s values, jourid, sectyear and qihao; the page number is appended after Pages=.
     */
    public static String journalFIssueUrl = "http://" + engHost + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

    //企业学
    public static String qwSearchUrl = "http://" + qwHost + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";

    //报纸
    public static String newspaperSearchUrl = "http://" + newspaperHost + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";
    /**
     * The page is a %d and the page size is fixed at 20 in the text.
     */
    public static String npClassifyUrl = "http://" + newspaperHost + mobileJsonPath + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
    public static String npInfoUrl = "http://" + newspaperHost + mobileJsonPath + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
    public static String npDateUrl = "http://" + newspaperHost + mobileJsonPath + "/searchNpDatebyjson.jsp?npid=%s";
    /**
     * %02d pads month and day to two digits: a month of 3 and a day of 7 become 03 and 07.
     */
    public static String npIssueUrl = "http://" + newspaperHost + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

    //学位论文
    public static String thesisSearchUrl = "http://" + bookHost + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

    //资源详情
    //电子书搜索
    public static String bookSearchIphoneUrl = "http://" + bookHost + mobileJsonPath + "/searchbookforiphone.jsp?";
    public static String bookDetailUrl = "http://" + engHost + mobileJsonPath + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";
    public static String addCommentUrl = "http://" + mcHost + "/api/note/comment/addCommentAPI.jspx?dxid=%s&bookname=%s&detail=%s";
    public static String otherGcUrl = "http://" + bookHost + mobileJsonPath + "/searchothergc.jsp?";
    public static String gcSearchUrl = "http://" + bookHost + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
    public static String opacLinkUrl = "http://" + mcHost + "/api/opac/showOpacLink.jspx?newSign";
    public static String searchTypeUrl = "http://" + bookHost + "/search?channel=search&json=mjson&searchtype=1";

    //电子书
    public static String bookFSearchUrl = "http://" + engHost + "/searchFBook?channel=searchFBook&json=mjson";

    //期刊
    public static String journalSearchByUnitUrl = "http://" + journalHost + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";

    //外文期刊
    public static String journalFSearchUrl = "http://" + engHost + "/searchFJour?channel=searchFJour&json=mjson";

    /**
     * The parameters shadow the fields, so every template below is built from the arguments, which
     * equal the fields once they are stored. A null argument is concatenated as the text "null".
     * hotJournalUrl and hotNpUrl are reset to their fixed-host values. Templates not assigned here
     * keep whatever they held before the call.
     */
    public static void setHosts(String mainHost, String bookHost, String engHost, String journalHost, String newspaperHost, String qwHost, String mcHost) {
        ScholarshipUrls.mainHost = mainHost;

        ScholarshipUrls.bookHost = bookHost;
        ScholarshipUrls.engHost = engHost;
        ScholarshipUrls.journalHost = journalHost;
        ScholarshipUrls.newspaperHost = newspaperHost;
        ScholarshipUrls.qwHost = qwHost;
        ScholarshipUrls.mcHost = mcHost;

        // Rebuilt from the same text as its initialiser, so the %% escapes and the four
        // placeholders are unchanged.
        addSearchUrl = "http://" + mcHost + "/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

        // These copies are updated only after the host fields, so they match the new arguments.
        activeBookHost = bookHost;
        activeJournalHost = journalHost;
        activeNewspaperHost = newspaperHost;

        searchUrl = "http://" + bookHost + "/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";

        //资源详情
        //电子书搜索
        bookSearchIphoneUrl = "http://" + bookHost + mobileJsonPath + "/searchbookforiphone.jsp?";
        bookDetailUrl = "http://" + engHost + mobileJsonPath + "/FBookDetailbyjson.jsp?dxNumber=%s&d=%s&channel=book&json=mjson";

        //电子书
        bookClassifyUrl = "http://" + bookHost + mobileJsonPath + "/bookclassifybyjson.jsp";
        bookSearchUrl = "http://" + bookHost + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d";
        bookSearchPagedUrl = "http://" + bookHost + "/search?channel=search&json=mjson&fenleiID=%s&Pages=%d&jpagesize=%d";

        //期刊
        journalSearchUrl = "http://" + bookHost + "/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=";

        hotJournalUrl = "http://m.mobile-library.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=jour";

        journalInfoUrl = "http://" + journalHost + mobileJsonPath + "/searJourInfobydxid.jsp?dxNumber=%s";
        journalDetailUrl = "http://" + engHost + mobileJsonPath + "/searchFJourDetailInfo.jsp?dxNumber=%s&d=%s";
        journalClassifyUrl = "http://" + journalHost + mobileJsonPath + "/jourclassifybyjson.jsp";
        magSearchUrl = "http://" + engHost + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=0";
        magSearchChorenUrl = "http://" + engHost + "/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=%d&choren=1";

        journalInfoByIdUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?showinfo=true&magid=%s&Pages=%d&unitid=%d";
        latestJournalUrl = "http://" + engHost + mobileJsonPath + "/searchLatestFJourByJourid.jsp?magid=%s&Pages=%d";

        magInfoUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s";
        magInfoUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s";
        magYearUrl = "http://" + engHost + "/views/specific/mobilejson/searchFMagYearByJson.jsp?magid=%s";
        journalYearUrl = "http://" + journalHost + mobileJsonPath + "/searchJourInfobyjson.jsp?magid=%s&year=%s";
        magYearJsonUrl = "http://" + engHost + mobileJsonPath + "/searchFMagYearByJson.jsp?magid=%s&year=%s";
        journalIssueUrl = "http://" + journalHost + "/searchJour?channel=searchJour&json=mjson&jourid=%s&year=%s&qihao=%s&Pages=";
        journalFIssueUrl = "http://" + engHost + "/searchFJour?channel=searchFJour&json=mjson&jourid=%s&sectyear=%s&qihao=%s&Pages=";

        //报纸
        newspaperSearchUrl = "http://" + newspaperHost + "/searchNP?sw=%s&allsw=%s&Field=%d&isort=%d&channel=searchNP&json=mjson&ecode=gbk&bCon=%s&Pages=";
        hotNpUrl = "http://m.mobile-library.example/api/group/hotinfo/hotInfo.jspx?schoolid=%d&hot=np";
        npClassifyUrl = "http://" + newspaperHost + mobileJsonPath + "/searchNPInfobyjson.jsp?tag=npclassify&page=%d&jpagesize=20";
        npInfoUrl = "http://" + newspaperHost + mobileJsonPath + "/searchNPInfobyjson.jsp?showinfo=true&npid=%s&page=%d";
        npDateUrl = "http://" + newspaperHost + mobileJsonPath + "/searchNpDatebyjson.jsp?npid=%s";
        npIssueUrl = "http://" + newspaperHost + "/searchNP?channel=searchNP&json=mjson&np_id=%s&date=%d.%02d.%02d&Pages=";

        //企业学
        qwSearchUrl = "http://" + qwHost + "/json?channel=goqw.jsp&sw=%s&xc=json&Page=";

        //学位论文
        thesisSearchUrl = "http://" + bookHost + "/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=";

        addCommentUrl = "http://" + mcHost + "/api/note/comment/addCommentAPI.jspx?dxid=%s&bookname=%s&detail=%s";
        otherGcUrl = "http://" + bookHost + mobileJsonPath + "/searchothergc.jsp?";
        opacLinkUrl = "http://" + mcHost + "/api/opac/showOpacLink.jspx?newSign";
        gcSearchUrl = "http://" + bookHost + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
        searchTypeUrl = "http://" + bookHost + "/search?channel=search&json=mjson&searchtype=1";

        //电子书
        bookFSearchUrl = "http://" + engHost + "/searchFBook?channel=searchFBook&json=mjson";

        //期刊
        journalSearchByUnitUrl = "http://" + journalHost + "/searchJour?channel=searchJour&json=mjson&searchtype=0&unitid=%d";

        //外文期刊
        journalFSearchUrl = "http://" + engHost + "/searchFJour?channel=searchFJour&json=mjson";
    }
}
