	// ================== 游戏配置类 ==================
public final class GameConfig {
	
	// ---------- 顺序编号常量（1 起递增） ----------
	private static int __idSeq = 1; 
	/**
	 * Static fields are initialised in textual order, so this line reads the counter's starting
	 * value 1 and leaves 2 for kindTwo. The counter must stay declared above this line, because a
	 * simple-name forward reference inside an initialiser does not compile. Inserting or removing
	 * a line in this run shifts the value of every later constant by one.
	 */
	public static final int kindOne    = __idSeq++;
	/**
	 * Each line takes the current counter value and then increments it, so kindTwo is 2, kindThree
	 * is 3, and so on.
	 */
	public static final int kindTwo  = __idSeq++;
	public static final int kindThree   = __idSeq++;
	public static final int kindFour    = __idSeq++;
	public static final int kindFive      = __idSeq++;
	public static final int kindSix        = __idSeq++;
	public static final int kindSeven      = __idSeq++;
	public static final int kindEight     = __idSeq++;
	public static final int kindNine     = __idSeq++;
	public static final int kindTen   = __idSeq++;
	public static final int kindEleven    = __idSeq++;
	public static final int kindTwelve        = __idSeq++;
	public static final int kindThirteen          = __idSeq++;
	public static final int kindFourteen           = __idSeq++;
	public static final int kindFifteen            = __idSeq++;
	public static final int kindSixteen            = __idSeq++;
	public static final int kindSeventeen       = __idSeq++;
	public static final int kindEighteen      = __idSeq++;
	/**
	 * Last of the run, so it gets 19 and leaves the private counter at 20. Nothing in this class
	 * reads the counter after this point.
	 */
	public static final int kindNineteen= __idSeq++;

	// ---------- 画面状态（GameScreen.phase 的取值，0 为 logo） ----------
	public static final int SCREEN_TITLE = kindOne;
	/**
	 * Each screen value copies the matching kind constant, so SCREEN_TITLE is 1 and SCREEN_MENU is
	 * 2. The initialisers come from a runtime counter rather than literals, so none of these are
	 * compile-time constants. They cannot be used as switch case labels, and other classes read
	 * them when this class is initialised instead of inlining them.
	 */
	public static final int SCREEN_MENU = kindTwo;
	/**
	 * Set to 3, so the shop screens are 3 and 4 and the garage is 5.
	 */
	public static final int SCREEN_CAR_SHOP = kindThree;
	public static final int SCREEN_TOOL_SHOP = kindFour;
	public static final int SCREEN_GARAGE = kindFive;
	public static final int SCREEN_LOADING = kindSix;
	/**
	 * Set to 7, in the same sequence.
	 */
	public static final int SCREEN_RACE = kindSeven;
	public static final int SCREEN_TEAM = kindEight;
	public static final int SCREEN_GUIDE = kindNine;
	public static final int SCREEN_MAP = kindTen;
	public static final int SCREEN_TASK = kindEleven;
	public static final int SCREEN_CAR_SELECT = kindTwelve;
	/**
	 * Set to 13, in the same sequence.
	 */
	public static final int SCREEN_SLIDE_IN = kindThirteen;
	public static final int SCREEN_STORY_RACE = kindFourteen;
	public static final int SCREEN_STORY_TALK = kindFifteen;
	public static final int SCREEN_MAP_SWITCH = kindSixteen;
	public static final int SCREEN_STAY = kindSeventeen;
	public static final int SCREEN_DEMO = kindEighteen;
	/**
	 * Set to 19, the highest screen value. Adding a screen means first adding another kind
	 * constant, since every screen value is copied from one.
	 */
	public static final int SCREEN_EXIT = kindNineteen;
	
	
/* -------------------- 帮助与介绍 -------------------- */  	
    public static String[] helpTexts = {
   
    	//故事背景
        "当年，少年迷你四驱车天才韦天飞夺得了全国迷你四驱车大赛的冠军，没想到竟间接导致同是迷你四驱车研发专家的父亲韦超和合作伙伴霍震二人的决裂，一场火灾，更令韦超陷入人生的低谷，韦天飞为挽救父亲和家庭，毅然离家出走，只留下自己心爱的冠军战车 “异形”给最疼爱的弟弟韦天龙。两年过去，对韦天龙来说，哥哥的出走，始终是一个谜……\n",    	
    	//车属性
    	"赛车属性：\n" +
    		" 速度：车子在正常情况下的最大时速。\n" +
    		"马力：在使用了氮气之后车子的最大时速。\n" +
    		"操控：车子的拐弯性能。耐久：车子的耐撞能力。\n" +
    		"持久力：车子的氮气增长速度。\n" +
    		"加速度：车速提升到最大速度所需要的时间。\n" +
    		"撞击力：当车子撞向对手可将对手车子撞飞的几率。\n",
    	//操作介绍
    	"操作介绍\n" +
    		"数字键4：赛车向左移动\n" +
    		"数字键6：赛车向右移动\n" +
    		"数字键1/3：道具切换\n" +
    		"数字键5：道具释放\n" +
    		"数字键8：刹车\n" +
    		"数字键2：氮气加速\n" +
    		"数字键0：角色技\n" +
    		"左软键：菜单\n" +
    		"右软键：暂停\n",
    };

    /* -------------------- 道具描述 -------------------- */
    public static String[] itemDescriptions = {
  
        // 0. 防护罩
        "@0\n" +
        "防护罩:使用后可使赛车在5秒内处于无敌状态，可防御一切攻击\n",
        // 1. 氮气瓶
        "@1\n" +
        "氮气瓶:使用后可增加车辆50%的氮气值\n",
        // 2. 斗气瓶
        "@2\n" +
        "斗气瓶:使用后可增加人物增加50%的斗气值\n",
        // 4. 死亡光线
        "@4\n" +
        "死亡光线:使用后可将前方一名对手赛车炸飞\n",
        // 6. 恶魔光线
        "@6\n" +
        "恶魔光线:使用后可使前方一名对手赛车在10秒内方向左右颠倒\n",
        // 7. 闪电风暴
        "@7\n" +
        "闪电风暴:使用后可将所有赛车全部击飞\n",
    };

    
    
    /**
     * Like most text and tables in this class, this is a non-final public static field, so any
     * class can reassign it at runtime. Even where a table below is declared final, that only
     * fixes the array reference; its elements can still be overwritten.
     */
    public static String helpTitle = "帮助说明";
    
    
/* -------------------- 商店与通用提示与标签 -------------------- */    
    
    public static String partsShopGreeting = "欢迎光临四驱零件商店";

    public static String carShopGreeting = "欢迎光临四驱赛车商店";
      
    //联系方式
    public static String[] contactInfo = 
    {
    	"示例游戏有限公司",
    	"客服电话：000-", "00000000",
    	"客服EMAIL：", "support@studio.example"
    };
    
    /**
     * Message text for a screen that cannot be entered a second time.
     */
    public static String cannotReenterMessage = "无法再次进入";

    public static String musicPrompt = "是否开启音乐？";

    public static String quitPrompt = "确定要退出游戏？";

    public static String returnMenuPrompt = "确定返回主菜单?";

    public static String nameFormTitle = "新纪录";
    
    /**
     * Generic confirm, back, yes and no captions. Other code can show these wherever a two-way
     * choice is needed.
     */
    public static String confirmLabel = "确定";
    public static String backLabel = "返回";
    public static String yesLabel = "是";
    public static String noLabel = "否";
    
    public static String menuLabel = "菜单";
    public static String onLabel = "开";
    public static String offLabel = "关";

    /**
     * Three entries at indices 0 to 2: car purchase, part purchase and car modification.
     */
    public static String[] shopMenuItems = {"赛车购买", "零件购买", "赛车改装" };
    
    public static String buyLabel = "买";
    public static String sellLabel = "卖";
    
    public static String bountyTaskLabel = "赏金任务";
    
 /* -------------------- 主页面 -------------------- */
    public static String newGameLabel = "新的游戏";
    public static String continueGameLabel = "继续游戏";
    public static String skipLabel = "跳过";
    public static String pauseLabel = "暂停";
    public static String quitGameLabel = "退出游戏";
    public static String restartLabel = "重新开始";
    
    public static String enterGameLabel = "进入游戏";
    		

/* -------------------- 零件商店 -------------------- */
    public static String partsShopLabel = "配件商店";
    public static String rankingLabel = "排行榜";
    
    public static String priceLabel = "价格";
    public static String partNameLabel = "配件名";
    public static String partDescriptionPrefix = "配件介绍:";
    
    /**
     * The text asks whether to apply the change to all vehicles, whatever the field name suggests.
     */
    public static String sellAllConfirm = "是否应用于所有车辆？";
    public static String notEnoughMoneyMessage = "金币不足";
    public static String purchaseSuccessMessage = "购买成功";
    public static String replaceSuccessMessage = "更换成功";
    public static String replaceAllSuccessMessage = "全部更换成功";
    public static String alreadyBoughtMessage = "已购买";
    public static String noneLabel = "无";
    
    /**
     * Holds a single full-width dash character, not an ASCII hyphen.
     */
    public static String dashLabel ="－";
    public static String stageRewardLabel = "过关奖励:";
    public static String moneyLabel = "金";
    /**
     * Prompt text for confirming a purchase.
     */
    public static String confirmPurchasePrompt = "是否确定购买？";
    public static String unequipPrompt = "是否解除装备?";
    
    
    /**
     * Three options at indices 0 to 2: race again, back to the character screen, back to the main
     * menu.
     */
    public static String[] retryMenuItems = {
        "再战一次", "返回角色界面", "返回主菜单"
    };

	/**
	 * Ten entries at indices 0 to 9. The trailing comma after the last string is allowed in a Java
	 * array initialiser and does not add an element.
	 */
	public static String[] gameMenuItems = new String[] 
	{
		"游戏帮助", "游戏设置", "回主菜单","无限氮气","无限斗气","无限防护",
		"退出比赛","白金购物卡", "20000金币","联网挑战",
	};
	
	/**
	 * Two entries: index 0 asks whether to retry, and index 1 returns to the world map.
	 */
	public static String[] retryPrompt = {"是否重新挑战? ", "返回大地图"};
	
	
    /**
     * Index 0 is the pass text and index 1 the fail text. Both keep a space on each side inside
     * the string.
     */
    public static String[] resultTexts = {
    	" 任务通过 ", " 任务失败 "
    };

 /* -------------------- 排行页面 -------------------- */
 
    public static String[] rankingHeaders = {
        "名次", "时间", "玩家名"
    };	
	
    /**
     * Four resource paths at indices 0 to 3, each beginning with a slash.
     */
    public static String[] midiPaths = {
        "/midi/open.mid",
        "/midi/menu.mid",
        "/midi/game1.mid",
        "/midi/game2.mid"
    };    
  
    
   /**
    * Warning text that a new game wipes all saved records, including coins and purchased cars.
    */
   public static String newGameWarning = "警告:新游戏将清除所有纪录,包括金币,已购买的赛车等等,是否继续?";
  
	/* -------------------- 故事结局 -------------------- */
	public static String storyEnding = "故事到这里并没有就此尾声。究竟韦天飞何时才能摆脱黑魔的魔掌，究竟韦天龙能否战胜其他的赛手在全国大赛的舞台上展现光芒。这一切的一切将会在下一个版本中揭晓，尽请期待！";
	
	
 /* -------------------- 关卡 -------------------- */
	public static String chapterEndLabel = "本章完";
         
	/**
	 * Eight entries. Indices 0 to 4 are field prefixes ending in a full-width colon, index 5 is a
	 * slash separator, index 6 is the first-place requirement, and index 7 is a seconds suffix.
	 */
	public static String[] ruleLabels = 
 	{
         "规定时间：", "使用技能：", "发生碰撞：",
         "攻击对手：", "金币需求：", "/", "需获得第一名", "s"
 	};   
     
    
    /**
     * Five hint lines at indices 0 to 4.
     */
    public static String[] tutorialLines = new String[] 
    {
	   "按5键使用道具","按2键氮气加速","按0键使用技能","按1,3键切换道具","加速线－2秒内最大马力行驶"
	};
	
	
	public static String autoDriveLabel = "自动试车中";
	/**
	 * Prompt shown while waiting for any key.
	 */
	public static String pressKeyLabel = "按任意键继续";
	
			
	
/* --------------------角色资料 -------------------- */

    public static String[] characterNames = {
        "韦天龙", "蓝玲", "唐汉杰", "高小曼", "霍文","K",
        "韦天飞", "观众", "韦博士", "岑海", "伟老大", "哈哈先生","霍震", "旁白"
    };
    
    /**
     * Jagged table of 32 rows (0 to 31) whose lengths range from 1 to 5, so callers must use each
     * row's own length. Values range from -1 to 43, which fits the byte type. The value -1 appears
     * as a placeholder in rows 10, 13, 16, 19, 22 and 25 and in rows 27 to 30.
     */
    public static byte[][] partPropertyTable = 
    {
        { 0, 1, 2 },             // 0
        { 4, 5 },                // 1
        { 6, 7, 8 },             // 2
        { 9, 10, 11 },           // 3
        { 12, 13 },              // 4
        { 14 },                  // 5
        { 0, 1, 3 },             // 6
        { 15, 16 },              // 7
        { 3, 1, 17, 2 },         // 8
        { 18, 19, 17, 2 },       // 9
        { -1, -1, 17, 2 },       // 10
        { 18, 20 },              // 11
        { 21, 22, 23 },          // 12
        { -1, 1, 23 },           // 13
        { 24, 1, 25 },           // 14
        { 26, 25, 27, 28 },      // 15
        { -1, -1, 26, 25 },      // 16
        { 30, 19, 31 },          // 17
        { 32, 31, 28 },          // 18
        { -1, -1, 27, 28, 31 },  // 19
        { 33, 34, 35, 36 },      // 20
        { 22, 34, 35, 36 },      // 21
        { -1, -1, 35, 36 },      // 22
        { 26, 24, 17, 37 },      // 23
        { 38, 39, 17, 37 },      // 24
        { 1, -1, 26, 37 },       // 25
        { 40, 41, 17, 2 },       // 26
        { -1, -1, -1, 2 },       // 27
        { -1, 22, -1, -1 },      // 28
        { -1, 1, 26, -1 },       // 29
        { 24, -1, -1, -1 },      // 30
        { 29, 43, 42 }           // 31
    };

    /* -------------------- 记录存储 -------------------- */
    public static String gameRecordStoreName = "gamerms";
    /**
     * A second store name, separate from gameRecordStoreName above, so the two names refer to
     * different stores.
     */
    public static String randomRecordStoreName = "randrms";
    
    /* -------------------- 配件名 -------------------- */
    public static String[][] partCategoryNames = 
    {
        // 0
        {
        	"20mm导向轮","19mm导向轮","18mm导向轮","18mm导向皮",
            "旋风油脂滑动导向轮"
        },

        // 1
        {
        	 "高级四驱轮胎","四驱车专用轮胎","战龙升级轮胎",
             "飞龙升级轮胎","战龙车轮套件"
        },

        // 2
        {   
        	"高级润滑油","四驱车专用轮胎水","马达齿轮润滑油",
            "高速轴承油","超速轴承油"
        },

        // 3
        {
            "战龙龙凤装","超级战龙龙凤装","战龙纤维龙凤装",
            "复合式龙凤装","超合金龙凤装"
        },

        // 4
        {
            "600毫安","1300毫安","1600毫安","2000毫安", "高性能充电器"
        },

        // 5
        {   "惊变","怒火","电光","光影痕",
            "速战霸龙",
        },

        // 6
        {
            "威霸1号","威霸2号","能量汰钢片",
        },
    };
    
    
   /**
    * Three rows of seven columns, the same count as the partCategoryNames groups. Columns 0 to 5
    * step 0, 2, 4 down the rows, while column 6 steps 0, 1, 2.
    */
   public static byte[][] partLevelTable = 
    {
        { 0, 0, 0, 0, 0, 0, 0 },
        { 2, 2, 2, 2, 2, 2, 1 },
        { 4, 4, 4, 4, 4, 4, 2 }
    };        
        
    
   /* -------------------- 属性 -------------------- */
   
   public static String[] statLabels = 
   {
       "速度:", "马力:", "操控:", "耐久:", "加速度:", "持久:", "撞击:"
   };
   
   /**
    * Seven groups, shaped like partCategoryNames and priceTierTable: groups 0 to 5 have five rows
    * and group 6 has three. Each row has an even length of 2, 4 or 6. Every even position holds 0
    * to 6, the index range of the seven statLabels. Within a group those positions stay fixed
    * while the number after each grows; group 0 goes 10, 25, 50, 80, 120.
    */
   public static short[][][] upgradeTable = 
   {
       // 0
       {
           { 2, 10 },
           { 2, 25 },
           { 2, 50 },
           { 2, 80 },
           { 2, 120 }
       },

       // 1
       {
           { 0, 10 },
           { 0, 20 },
           { 0, 35 },
           { 0, 60 },
           { 0, 90 }
       },

       // 2
       {
           { 4, 10 },
           { 4, 20 },
           { 4, 40 },
           { 4, 60 },
           { 4, 120 }
       },

       // 3
       {
           { 3, 5, 6, 5 },
           { 3, 10, 6, 10 },
           { 3, 20, 6, 20 },
           { 3, 40, 6, 40 },
           { 3, 60, 6, 60 }
       },

       // 4
       {
           { 5, 10 },
           { 5, 25 },
           { 5, 50 },
           { 5, 80 },
           { 5, 120 }
       },

       // 5
       {
           { 1, 10 },
           { 1, 25 },
           { 1, 50 },
           { 1, 80 },
           { 1, 120 }
       },

       // 6
       {
           { 2, 30, 0, 20, 1, 30 },
           { 2, 50, 0, 35, 1, 50 },
           { 2, 90, 0, 60, 1, 90 }
       }
   };
   
   
	//商品价格表
	public static int[][] priceTierTable = 
	{
		{500,2000,6000,15000,40000},
		{500,2000,6000,15000,40000},
		{500,2000,6000,15000,40000},
		{500,2000,6000,15000,40000},
		{500,2000,6000,15000,40000},
		{500,2000,6000,15000,40000},
		{20000,50000,99999},
	};
	
	/**
	 * 38 rows (0 to 37) of seven values each, the same count as statLabels. The type is short
	 * because entries reach 600. Rows 0 to 3 rise in every column; for example, column 0 goes 400,
	 * 450, 480, 540. Blank lines split the later rows into groups of two or three.
	 */
	public static final short[][] carSpecTable = {
	    {400, 320, 250, 260, 360, 300, 240}, // 0
	    {450, 360, 330, 340, 380, 380, 320}, // 1
	    {480, 400, 380, 420, 420, 420, 420}, // 2
	    {540, 460, 460, 500, 470, 470, 470}, // 3

	    {380, 320, 400, 360, 300, 320, 360}, // 4
	    {430, 360, 450, 410, 350, 370, 410}, // 5
	    {490, 410, 510, 470, 410, 430, 470}, // 6

	    {390, 350, 300, 300, 370, 350, 350}, // 7
	    {440, 390, 350, 350, 420, 400, 400}, // 8
	    {500, 440, 410, 410, 480, 460, 460}, // 9

	    {370, 330, 250, 420, 300, 300, 340}, // 10
	    {420, 370, 300, 470, 350, 350, 390}, // 11
	    {480, 420, 360, 530, 410, 410, 450}, // 12

	    {420, 380, 280, 280, 400, 320, 280}, // 13
	    {470, 420, 330, 330, 450, 370, 330}, // 14
	    {530, 470, 390, 390, 510, 430, 390}, // 15

	    {390, 340, 300, 330, 330, 380, 420}, // 16
	    {440, 380, 350, 390, 390, 430, 470}, // 17
	    {500, 430, 410, 450, 450, 490, 530}, // 18

	    {450, 380, 360, 360, 400, 400, 400}, // 19
	    {550, 480, 460, 460, 500, 500, 500}, // 20
	    {590, 520, 440, 440, 600, 530, 450}, // 21

	    {530, 450, 420, 600, 450, 550, 450}, // 22
	    {550, 490, 480, 440, 520, 510, 600}, // 23

		   {300,300,250,200,300,250,200},	// 24
		   {300,300,250,200,250,250,200},	// 25
		   {340,340,250,250,300,300,250},	// 26
		   {340,340,250,250,300,300,250},	// 27
		   {380,380,290,290,340,340,290},  // 28
		   
		   {260,260,220,170,220,220,170}, // 29
		   {260,260,220,170,220,220,170}, // 30
		   {260,260,220,170,220,220,170}, // 31
		   {340,340,250,250,300,300,250}, // 32
		   {340,340,250,250,300,300,250}, // 33
		   {340,340,250,250,300,300,250}, // 34
		   {380,380,290,290,340,340,290}, // 35
		   {380,380,290,290,340,340,290}, // 36
		   {380,380,290,290,340,340,290}, // 37

	};
	
	  /**
	   * Nine entries ranging from 4 to 19, all below the 38 rows of carSpecTable. The values 13
	   * and 10 each appear twice.
	   */
	  public static final byte[] carIndexTable = {
		  4, 13, 10, 7, 13, 10, 5, 8, 19
	    };
	  
	  public static final short[][] itemSpriteTable = 
	{
				{10, 4, 30, 58,},	  // 0
				{50, 0, 49, 62,},	  // 1	
				{104, 0, 44, 62,},    // 2
			    {0, 62, 96, 45,},     // 3
			    {97, 63, 69, 27,},    // 4
			    {97, 91, 85, 26,},    // 5	
			    {148, 0, 40, 47,},    // 6	
			    {189, 1, 42, 43,},    // 7	
	};
	
	
	  /**
	   * 22 rows laid out as x, y, w and h according to the header comment. Row 4 spans x 35 to 82,
	   * since 35 + 48 - 1 = 82. Rows 9 to 19 widen steadily, with widths 2, 10, 12 and up to 26,
	   * then 32, and their heights grow from 11 to 18.
	   */
	  public static final short[][] mapSpriteTable = 
	{//  x    y   w    h
		{115,  21, 53, 19,},  // 0
		{ 35,  60, 28, 28,},  // 1	
		{115,  41, 84, 22,},  // 2
		{115,   0,119, 40,},  // 3
		{ 35,  89, 48,  6,},  // 4
		{ 84,  92, 48,  6,},  // 5
		{ 65,  77, 64, 11,},  // 6
		{ 64,  60, 16, 16,},  // 7 
		{  0,  60, 34, 34,},  // 8
		{131,  64,  2, 11,},  // 9
		{135,  65, 10,  6,},  // 10
		{146,  64, 12,  7,},  // 11
		{135,  72, 14,  8,},  // 12
		{159,  64, 16,  9,},  // 13
		{130,  81, 18, 10,},  // 14
		{150,  75, 20, 11,},  // 15
		{200,  42, 22, 12,},  // 16
		{200,  55, 24, 14,},  // 17
		{171,  74, 26, 15,},  // 18
		{198,  71, 32, 18,},  // 19
		{  0,   0,112, 23,},  // 20
		{ 88,   0, 14, 23,},  // 21
	};
	
	  /**
	   * Ten rows, all at y 77 with height 11, and x rising from 65 to 124. Every width is 5 except
	   * row 4, which is 7.
	   */
	  public static final short[][] buttonSpriteTable = 
	{
		{65, 77, 5, 11,},      // 0    
		{71, 77, 5, 11,},      // 1   
		{77, 77, 5, 11,},      // 2   
		{84, 77, 5, 11,},      // 3    
		{90, 77, 7, 11,},      // 4   
		{98, 77, 5, 11,},      // 5    
		{105, 77, 5, 11,},     // 6     
		{111, 77, 5, 11,},     // 7     
		{117, 77, 5, 11,},     // 8      
		{124, 77, 5, 11,},     // 9     
	};
	
	
	/**
	 * Ten rows at y 0 with height 11. The byte type caps every value at 127, so an x beyond that
	 * would not compile without a cast. The widths match buttonSpriteTable except row 1, which is
	 * 4 wide instead of 5.
	 */
	public static final byte[][] rankIconTable = 
	{
		{0, 0, 5, 11,},	   // 0
		{6, 0, 4, 11,},	   // 1
		{12, 0, 5, 11,},   // 2
		{19, 0, 5, 11,},   // 3
		{25, 0, 7, 11,},   // 4
		{33, 0, 5, 11,},   // 5
		{40, 0, 5, 11,},   // 6
		{46, 0, 5, 11,},   // 7
		{52, 0, 5, 11,},   // 8
		{59, 0, 5, 11,},   // 9
	};
	
	/**
	 * Seven rows in two strips. Rows 0 to 2 sit at y 0 with height 23, ending at x 53, and rows 3
	 * to 6 sit at y 24 with height 19.
	 */
	public static final byte[][] raceIconTable = 
	{
		{0, 0, 14, 23,},	    // 0
		{15, 0, 18, 23,},	    // 1
		{34, 0, 19, 23,},	    // 2
		{0, 24, 10, 19,},	    // 3
		{11, 24, 11, 19,},	    // 4
		{23, 24, 15, 19,},	    // 5
		{39, 24, 16, 19,},	    // 6
	};
	
	
	
	/**
	 * Eleven rows of four byte values. Row 5 is the widest at 64, and heights are 9 or 10.
	 */
	public static final byte[][] statIconTable = 
	{
		{0, 0, 39, 10,},	    // 0
		{40, 0, 39, 10,},	    // 1
		{80, 0, 26, 10,},       // 2
		{0, 11, 39, 10,},	    // 3
		{80, 32, 26, 10,},	    // 4
		{41, 11, 64, 10,},  	// 5
		{0, 22, 52, 9,},	    // 6
		{80, 22, 26, 9,},	    // 7
		{53, 22, 26, 9,},	    // 8
		{53, 33, 26, 9,},	    // 9
		{0, 32, 53, 10,},	    // 10
	};
	
	
		/**
		 * Eight rows. Rows 0 to 2 are about 29 by 18, and rows 3 to 7 are narrower, about 13 by
		 * 15.
		 */
		public static final short[][] frameTable = 
		{
			{0, 0, 26, 19,},     // 0
			{27, 1, 29, 18,},    // 1
			{57, 1, 29, 18,},    // 2
			{87, 4, 12, 15,},    // 3
			{100, 3, 13, 16,},   // 4
			{114, 3, 14, 16,},   // 5
			{128, 4, 13, 15,},   // 6
			{142, 4, 13, 15,},   // 7
		};
		
		
		/**
		 * 22 rows that need the short type, because values such as 320, 383 and 463 exceed a byte.
		 * Row 3 is a tall strip 16 wide and 320 high. Row 5 starts at y 383 and ends at y 425 (383
		 * + 43 - 1).
		 */
		public static short[][] tireRectTable = 
		{
			{0, 0, 240, 142},   // 0
			{0, 143, 126, 96},  // 1
			{128, 152, 114, 71},// 2
			{243, 0, 16, 320},	 // 3
			{2, 241, 42, 19},	 // 4
			{2, 383, 206, 43},	// 5
			{0, 264, 24, 20},   // 6
			{6, 293, 18, 19},	 // 7
			{47, 241, 52, 52},  // 8
			{101, 242, 61, 42}, // 9
			{162, 226, 72, 22}, // 10
			{172, 260, 52, 3},  // 11
			{172, 267, 18, 12}, // 12
			{167, 287, 75, 22}, // 13
			{134, 312, 100, 45},// 14
			{35, 297, 91, 15},  // 15
			{36, 318, 90, 16},  // 16
			{35, 343, 91, 15},  // 17
			{35, 363, 90, 18},  // 18
			{90, 463, 27, 27},  // 19
			{1, 428, 83, 63},   // 20
			{86, 430, 23, 26},  // 21
		};
		
		/**
		 * 22 rows. Rows 0 to 2 are each 230 wide and stacked at y 1, 89 and 106, and rows 20 and
		 * 21 are 240 wide.
		 */
		public static short[][] engineRectTable =
		{
			{0, 1, 230, 86,},      // 0
			{0, 89, 230, 15,},     // 1
			{0, 106, 230, 24,},	   // 2
			{0, 131, 20, 6,},	   // 3
			{0, 139, 20, 18,},	   // 4
			{0, 158, 20, 17,},	   // 5
			{21, 152, 75, 20,},    // 6
			{21, 131, 75, 20,},	   // 7
			{97, 131, 55, 11,},	   // 8
			{98, 165, 55, 12,},	   // 9
			{97, 143, 55, 10,},	   // 10
			{98, 154, 54, 10,},	   // 11
			{158, 131, 15, 15,},   // 12
			{156, 150, 18, 25,},   // 13
			{175, 131, 28, 25,},   // 14
			{177, 159, 18, 17,},   // 15
			{0, 179, 219, 32,},    // 16
			{0, 214, 160, 12,},    // 17
			{0, 228, 54, 20,},     // 18
			{56, 228, 54, 20,},	   // 19
			{0, 249, 240, 39,},    // 20
			{0, 289, 240, 44,},    // 21
		};
		
		/**
		 * 28 rows. Rows 8 to 15 form a grid of 29 by 16 cells, four across at x 0, 30, 60 and 90,
		 * on two lines at y 51 and 68.
		 */
		public static short[][] menuItemRects =
		{
			{0, 17, 57, 16,},	   // 0
			{62, 17, 57, 16,},	   // 1
			{0, 0, 58, 16,},	   // 2
			{59, 0, 58, 16,},	   // 3
			{0, 85, 44, 16,},	   // 4
			{45, 85, 44, 16,},	   // 5
			{0, 35, 57, 15,},		// 6
			{62, 35, 57, 15,},	   // 7
			{0, 51, 29, 16,},	   // 8
			{30, 51, 29, 16,},	   // 9
			{60, 51, 29, 16,},	   // 10
			{90, 51, 29, 16,},	   // 11
			{0, 68, 29, 16,},	   // 12
			{30, 68, 29, 16,},    // 13
			{60, 68, 29, 16,},	   // 14
			{90, 68, 29, 16,},	   // 15
			{120, 0, 58, 16,},	   // 16
			{120, 17, 58, 16,},	   // 17
			{120, 34, 58, 16,},	   // 18
			{120, 51, 58, 16,},	   // 19
			{179, 0, 46, 20,},	   // 20
			{179, 21, 46, 20,},	   // 21
			{179, 42, 46, 20,},	   // 22
			{179, 63, 46, 20,},	   // 23
			{119, 68, 48, 3,},	   // 24
			{158, 72, 19, 26,},	   // 25
			{148, 72, 10, 10,},	   // 26
			{146, 83, 11, 11,},	   // 27
		};
		
		/**
		 * Unlike the neighbouring tables, each of these nine rows holds only two values.
		 */
		public static short[][] stageRectTable =
		{
			{7, 116,},		// 0
			{190, 116,},	// 1
			{20, 46,},		// 2
			{22, 15},		// 3
			{87, 10,},		// 4
			{22, 35,},		// 5
			{17, 48,},		// 6
			{17, 82,},		// 7
			{7, 8},  	    // 8
		};
		
		
		/**
		 * Eight rows. Rows 0, 2, 4 and 6 are 22 by 23 blocks, and the others are thin pieces 6 or
		 * 7 units wide, or 6 high.
		 */
		public static short[][] trackRectTable =
		{
			{0, 0, 22, 23,},	   // 0
			{23, 0, 6, 8,},	       // 1
			{30, 0, 22, 23,},	   // 2
			{0, 23, 7, 6,},	       // 3
			{0, 29, 22, 23,},	   // 4
			{23, 29, 6, 23,},	   // 5
			{30, 29, 22, 23,},	   // 6
			{30, 23, 22, 6,},	   // 7
		};
		
		
		/**
		 * Six rows of byte values, each about 57 or 58 wide and 13 to 15 high.
		 */
		public static byte[][] numberRectTable =
		{
			{0, 2, 58, 13,},	   // 0
			{60, 35, 58, 15,},	   // 1
			{60, 2, 58, 14,},	   // 2
			{1, 36, 57, 14,},	   // 3
			{1, 18, 57, 15,},      // 4
			{60, 18, 58, 15,},	   // 5
		};
		
		/**
		 * Six jagged groups with 13, 5, 6, 6, 10 and 10 rows. Every group starts with the same
		 * row, 0, 0, 240, 153, and the remaining rows sit beyond x 240, except group 3 row 1,
		 * which starts at y 153 and is 259 wide.
		 */
		public static short[][][] fontRectTable =
		{
			// 0
			{{0, 0, 240, 153,},
			{243, 0, 16, 19,},
			{243, 19, 19, 17,},
			{241, 37, 14, 16,},
			{242, 53, 14, 19,},
			{242, 74, 11, 11,},
			{241, 85, 14, 11,},
			{242, 97, 6, 17},
			{241, 115, 5, 17,},
			{262, 0, 51, 118,},
			{314, 0, 36, 84,},
			{316, 85, 22, 50,},
			{256, 119,12, 27,},
			},
			
			// 1
			{{0, 0, 240, 153,},
			{241, 0, 40,122,},
			{283, 0, 27,81,},
			{284, 83, 15, 46,},
			{301, 84, 10, 30,},
			},
					
				
			// 2
			{{0, 0, 240, 153,},
			{240, 0, 57, 76,},
			{240, 76, 43,58,},
			{283, 115, 24, 33,},
			{287, 91, 17, 23,},
			{240, 134, 36, 19,},
			},
			
			// 3
			{{0, 0, 240, 153,},
			{0, 153, 259,  73},
			{240,0,  51, 22},
			{240, 23, 39, 17,},
			{240, 41, 32, 13,},
			{240, 55, 23, 10,},
			},
			
			// 4
			{{0, 0, 240, 153,},
			{241, 0, 53,82,},
			{241, 83, 35,57,},
			{277, 84, 24, 36,},
			{277, 122, 12, 18,},
		    {259,141,  20, 12,},
		    {242, 141, 15, 9,},
		    {290, 122,  13, 9,},
		    {290, 133, 9,4,},
		    {280, 142,  26, 11,},
			},
			
			// 5
			{{0, 0, 240,153,},
			{241,  0,38, 23,},
			{241, 64,38, 52,},
			{241, 24,33, 13,},
			{241, 38,26, 15,},
			{241, 54,12, 10,},
			{281, 0,51, 118,},
			{334, 0,36, 84,},
			{335, 85,22, 50,},
			{320, 122,12, 27,},
			},
		};
		
		
		/**
		 * Three pairs of byte values. The trailing comma in the last pair adds no element.
		 */
		public static byte[][] cursorOffsetTable =
		{	
			{12,15},
			{38,6},
			{19,31,},
		};
		
		/**
		 * Two rows with the same size, 7 by 14, at x 0 and x 78.
		 */
		public static short[][] arrowRectTable =
		{
			{0, 3, 7, 14,},	   // 0
			{78, 3, 7, 14,},   // 1
		};
		
		/**
		 * Four rows of byte values, of which row 1 is the largest at 54 by 36.
		 */
		public static byte[][] markerRects =
		{
			{0, 0, 31, 30,},	   // 0
			{33, 0, 54, 36,},	   // 1
			{89, 2, 9, 9,},	       // 2
			{0, 34, 36, 16,},	   // 3
		};
		
		/**
		 * Fourteen coordinate pairs, with x up to 450 and y up to 302, so they need the short type
		 * rather than byte.
		 */
		public static short[][] pointTable =
		{
			{29,210},		// 0
			{105,152},		// 1
			{75,85},		// 2
			{180,43},		// 3
			{304,44},		// 4
			{450,72},		// 5
			{354,91},		// 6
			{233,113},		// 7
			{223,200},		// 8
			{133,274},		// 9
			{264,274},		// 10
			{365,302},		// 11
			{441,258},		// 12
			{378,196},		// 13
		};
		
		/**
		 * Twelve rows. Row 0 is 102 by 29, and rows 2 to 11 share y 31 and height 16, with widths
		 * of 6 to 9.
		 */
		public static byte[][] mapHudRects =
		{
			{0, 0, 102, 29,},	   // 0
			{103, 0, 18, 32,},	   // 1
			{2, 31, 8, 16,},	   // 2
			{11, 31, 6, 16,},	   // 3
			{19, 31, 7, 16,},	   // 4
			{28, 31, 8, 16,},      // 5
			{37, 31, 9, 16,},	   // 6
		    {47, 31, 8, 16,},	   // 7
		    {57, 31, 8, 16,},	   // 8
		    {66, 31, 7, 16,},	   // 9
		    {74, 31, 8, 16,},	   // 10
		    {84, 31, 8, 16,},	   // 11
		};
		
		
/* -------------------- 关卡任务 -------------------- */
		/**
		 * 游戏关卡任务说明（共 30 个关卡）。
		 */
		public static String[] stageNames = 
		{
		    "请在规定时间90秒内跑完全程",                                     // 1
		    "请在规定时间90秒内跑完全程，且使用人物技能一次以上",           // 2
		    "请在规定时间90秒内跑完全程，且不可发生碰撞超过5次",             // 3
		    "请在规定时间90秒内跑完全程，且使用攻击型道具攻击对手一次以上",  // 4
		    "请在比赛中率先到达终点取得第一名",                              // 5
		    "请在规定时间80秒内跑完全程",                                    // 6
		    "请在比赛中率先到达终点取得第一名且在人物无法使用技能的情况",       // 7
		    "请在比赛中率先到达终点取得第一名且不可发生碰撞超过3次",           // 8
		    "请在规定时间80秒内跑完全程且获得30枚金币",                      // 9
		    "请在比赛中率先到达终点取得第一名且在无法使用道具的情况下",        // 10
		    "请在规定时间70秒内跑完全程",                                    // 11
		    "请在规定时间70秒内跑完全程，且使用攻击型道具攻击到对手三次以上",  // 12
		    "请在规定时间70秒内跑完全程且获得第一名，不可发生碰撞超过4次",     // 13
		    "请在规定时间70秒内跑完全程且获得45枚金币",                       // 14
		    "请在比赛中率先到达终点取得第一名且在人物无法使用技能的情况",       // 15
		    "请在规定时间65秒内跑完全程",                                     // 16
		    "请在规定时间65秒内跑完全程，且使用攻击型道具攻击到对手五次以上",  // 17
		    "请在规定时间65秒内跑完全程且获得第一名，不可发生碰撞超过3次",     // 18
		    "请在规定时间65秒内跑完全程且获得60枚金币",                       // 19
		    "请在比赛中率先到达终点取得第一名且在人物无法使用技能的情况",       // 20
		    "请在规定时间55秒内跑完全程",                                    // 21
		    "请在规定时间55秒内跑完全程，且使用攻击型道具攻击到对手7次以上",   // 22
		    "请在规定时间55秒内跑完全程且获得第一名，不可发生碰撞超过2次",      // 23
		    "请在规定时间55秒内跑完全程且获得70枚金币",                       // 24
		    "请在规定时间40秒内跑完全程",                                     // 25
		    "请在规定时间50秒内跑完全程且获得第一名，不可使用道具，不可发生碰撞超过1次", // 26
		    "请在规定时间50秒内跑完全程且获得第一名，不可使用道具，无法使用人物技能",     // 27
		    "请在规定时间50秒内跑完全程且获得第一名，获得80枚金币",                      // 28
		    "请在规定时间50秒内跑完全程且获得90枚金币",                                   // 29
		    "请在规定时间45秒内跑完全程且获得第一名，不可发生碰撞，不可使用道具，无法使用人物技能" // 30
		};

		
		/**
		 * 游戏关卡对应等级表，最大等级为7，共 30 个关卡。
		 */
		public static byte[] stageLevelByIndex = 
		{
		    1, 1, 1, 1,        // 关卡 0–3
		    2, 2, 2, 2, 2,     // 关卡 4–8
		    3, 3, 3, 3, 3,     // 关卡 9–13
		    4, 4, 4, 4, 4,     // 关卡 14–18
		    5, 5, 5, 5, 5,     // 关卡 19–23
		    6, 6, 6, 6, 6,     // 关卡 24–28
		    7                  // 关卡 29
		};

		/**
		 * 关卡规则配置表（共 30 关，每关 13 项）。
		 * 
		 * [1] 时间限制（秒），0 代表不限制
		 * [3] 需使用人物技能的次数
		 * [5] 碰撞次数上限，-1 代表不限制
		 * [6] 需用攻击型道具攻击对手的次数
		 * [7] 1=需取得第一名
		 * [8] 0=无法使用人物技能
		 * [10] 0=无法使用道具
		 * [11] 需获得的金币数
		 */
		public static byte[][] stageRuleTable = 
		{
		{ 0,   90,  0, 0, 0, -1,  0,  0,  1,  0,  1,  0,  0 },   // 1
		{ 1,   90,  0, 1, 0, -1,  0,  0,  1,  1,  1,  0,  0 },   // 2
		{ 1,   90,  0, 0, 0,  5,  0,  0,  1,  0,  1,  0,  0 },   // 3
		{ 1,   90,  0, 0, 3, -1,  1,  0,  1,  0,  1,  0,  0 },   // 4
		{ 2,    0,  0, 0, 0, -1,  0,  1,  1,  0,  1,  0,  0 },   // 5
		{ 2,   80,  1, 0, 0, -1,  0,  0,  1,  0,  1,  0,  0 },   // 6
		{ 2,    0,  1, 0, 0, -1,  0,  1,  0,  0,  1,  0,  0 },   // 7
		{ 2,    0,  1, 0, 0,  3,  0,  1,  1,  0,  1,  0,  0 },   // 8
		{ 2,   80,  1, 0, 0, -1,  0,  0,  1,  0,  1, 30,100 },   // 9
		{ 3,    0,  1, 0, 0, -1,  0,  1,  1,  0,  0,  0,  0 },   // 10
		{ 3,   70,  2, 0, 0, -1,  0,  0,  1,  0,  1,  0,  0 },   // 11
		{ 3,   70,  2, 0, 0, -1,  3,  0,  1,  0,  1,  0,  0 },   // 12
		{ 3,   70,  2, 0, 0,  4,  0,  1,  1,  0,  1,  0,  0 },   // 13
		{ 3,   70,  2, 0, 0, -1,  0,  0,  1,  0,  1, 45,100 },   // 14
		{ 5,    0,  2, 0, 0, -1,  0,  1,  0,  0,  1,  0,  0 },   // 15
		{ 5,   65,  3, 0, 0, -1,  0,  0,  1,  0,  1,  0,  0 },   // 16
		{ 5,   65,  3, 0, 0, -1,  5,  0,  1,  0,  1,  0,  0 },   // 17
		{ 5,   65,  3, 0, 0,  3,  0,  1,  1,  0,  1,  0,  0 },   // 18
		{ 5,   65,  3, 0, 0, -1,  0,  0,  1,  0,  1, 60,100 },   // 19
		{ 6,    0,  3, 0, 0, -1,  0,  1,  0,  0,  1,  0,  0 },   // 20
		{ 6,   55,  4, 0, 0, -1,  0,  0,  1,  0,  1,  0,  0 },   // 21
		{ 6,   55,  4, 0, 0, -1,  7,  0,  1,  0,  1,  0,  0 },   // 22
		{ 6,   55,  4, 0, 0,  2,  0,  1,  1,  0,  1,  0,  0 },   // 23
		{ 6,   55,  4, 0, 0, -1,  0,  0,  1,  0,  1, 70,100 },   // 24
		{ 7,   40,  4, 0, 0, -1,  0,  0,  1,  0,  1,  0,  0 },   // 25
		{ 7,   50,  5, 0, 0,  1,  0,  1,  1,  0,  0,  0,  0 },   // 26
		{ 7,   50,  5, 0, 0, -1,  0,  1,  0,  0,  0,  0,  0 },   // 27
		{ 7,   50,  5, 0, 0, -1,  0,  1,  1,  0,  1, 80,100 },   // 28
		{ 7,   50,  5, 0, 0, -1,  0,  0,  1,  0,  1, 90,100 },   // 29
		{ 7,   45,  5, 0, 0,  0,  0,  1,  0,  0,  0,  0,  0 },   // 30
		};
		
	    /**
	     * 按关卡排列，每关一组（共 30 组）。
	     */
		public static int[][] rewardLimitTable =
		{
		{300,1500},
		{300,1500},
		{300,1500},
		{300,1500},
		{500,2500},
		{500,2500},
		{500,2500},
		{500,2500},
		{500,2500},
		{900,4500},
		{900,4500},
		{900,4500},
		{900,4500},
		{900,4500},
		{1500,7500},
		{1500,7500},
		{1500,7500},
		{1500,7500},
		{1500,7500},
		{2300,11500},
		{2300,11500},
		{2300,11500},
		{2300,11500},
		{2300,11500},
		{5000,25000},
		{5000,25000},
		{5000,25000},
		{5000,25000},
		{5000,25000},
		{9999,50000},
		};
		
		/**
		 * 19 rows of two values, where the second value is always five times the first; for
		 * example, 1100 gives 5500. Rows 2, 4 and 15 are all zeros, and the trailing comma in row
		 * 2 still leaves exactly two elements.
		 */
		public static int[][] rewardAmountTable =
		{
		{500,2500},				// 0
		{500,2500},				// 1
		{0,0,},					// 2
		{800,4000},				// 3
		{0,0},					// 4
		{800,4000},				// 5
		{1100,5500},			// 6
		{1100,5500},			// 7
		{1400,7000},			// 8
		{1400,7000},			// 9
		{1700,8500},			// 10
		{1700,8500},			// 11
		{2000,10000},			// 12
		{2000,10000},			// 13
		{3000,15000},			// 14
		{0,0},					// 15
		{4000,20000},			// 16
		{5000,25000},			// 17
		{6000,30000},			// 18
		};
		
		/**
		 * Seven jagged rows where row n holds n + 1 entries, from a single value in row 0 to seven
		 * in row 6. Values range from 2 to 28.
		 */
		public static byte[][] unlockLevelTable =
		{
			{28},
			{4,28},
			{4,7,28},
			{4,7,10,13},
			{4,7,10,13,16},
			{5,8,11,14,17,19},
			{5,8,11,14,17,19,2},
		};
		
		/**
		 * 24 entries, the same count as unlockedFlags. The type must be int because 99999 exceeds
		 * the short maximum of 32767. Entries 1 to 3 are -1; entries 0, 4, 7, 10, 13, 16 and 20
		 * are 0; and entries 21 to 23 are 99999.
		 */
		public static int[] unlockPriceTable =
		{
			0,					// 0
			-1,					// 1
			-1,					// 2
			-1,					// 3
			0,					// 4
			20000,				// 5
			30000,				// 6
			0,					// 7
			20000,				// 8
			30000,				// 9
			0,					// 10
			20000,				// 11
			30000,				// 12
			0,					// 13
			20000,				// 14
			30000,				// 15
			0,					// 16
			20000,				// 17
			30000,				// 18
			30000,				// 19
			0,					// 20
			99999,				// 21
			99999,				// 22
			99999,				// 23
		};
		
		/**
		 * 24 flags matching the 24 unlockPriceTable entries index by index. The array is public
		 * and non-final, so any class can flip an element or replace the whole array at runtime.
		 */
		public static boolean[] unlockedFlags =
		{
			true,					// 0
			true,					// 1
			true,					// 2
			false,					// 3
			true,					// 4
			true,					// 5
			false,					// 6
			true,					// 7
			true,					// 8
			false,					// 9
			true,					// 10
			true,					// 11
			false,					// 12
			true,					// 13
			true,					// 14
			false,					// 15
			true,					// 16
			true,					// 17
			false,					// 18
			true,					// 19
			false,					// 20
			false,					// 21
			false,					// 22
			false,					// 23
		};
		
		
		
	    /**
	     * 点位坐标表
	     */
		public static short[][] menuPointTable =
		{	
				{59,54},  // 0
				{107,54}, // 1
				{155,54}, // 2
				{35,89},  // 3
				{83,89},  // 4
				{131,89}, // 5
				{178,89}, // 6	
		};
		
	    /**
	     * Seven rows, the same count as menuPointTable's seven points. Row 0 has three entries and
	     * the others two, and row 6 reuses the value 1 from row 0.
	     */
	    public static byte[][] raceSlotTable = 
	    {
	        { 1,  2,  3 },   // 0
	        { 5,  6 },       // 1
	        { 8,  9 },       // 2
	        { 11, 12 },      // 3
	        { 14, 15 },      // 4
	        { 17, 18 },      // 5
	        { 1,  20 },      // 6
	    };

	    
	
/* --------------------角色介绍 -------------------- */    
	
	
	public static final String[] characterBios = 
	{
		    "隶属于战龙队，聪明开朗的他奋斗心很强。哥哥韦天飞失踪后，决定边参加四驱大赛边找寻哥哥的下落。技能：奇迹-20秒内最大马力行驶，且穿越对手车辆。",
		    "隶属于猛虎队，天真聪明活泼，美丽，富爱心，对阿龙很有好感。技能：幸运-30秒内获得道具时的数量都为最大量。",
		    "隶属于天蝎队，冷静而攻于心计，绝顶聪明，但亦因为聪明而有点自负。技能：热血-20秒内无视任何道具/技能伤害。",
		    "隶属于剑鲨队，性格高傲，聪明而又带点邪气。表面上对阿龙有好感。技能：强袭-30秒内获得的道具全为攻击性道具。",
		    "隶属于飞鹰队，理智型性格，受父亲爱体面的性格影响之下，他也自觉的在赛场上散发一种优雅气质。技能：斗志-20秒内赛车所有属性最大值上升50点",
		    "隶属于魔蝠队，黑魔手下，阴沉，技术高超。技能：突击-20秒内赛车拥有最大撞击力。",
		    "隶属于战龙队，内向沉默，有超凡的毅力。百分百智慧型少年，很爱护弟弟韦天龙。技能：神速-15秒内以超越最大马力50的速度行驶。",
	};
	
    /**
     * Seven offsets spaced by 8, so entry k is 20 + 8k; for example, k = 3 gives 44. The count
     * matches the seven characterBios, while characterNames has fourteen entries.
     */
    public static byte[] characterLevelOffsets = {
        20, 28, 36, 44, 52, 60, 68
    };
    
    /**
     * Seven jagged rows of byte values. Row 2 has 24 entries: after 0, 1 it repeats the run 2, 3,
     * 4 six times and ends with 5, 6, 6, 7.
     */
    public static byte[][] skillTable = {
        { 0, 1, 2, 3, 2, 1 },                                // 0
        { 0, 1, 2, 3, 4, 5 },                                // 1
        { 0, 1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 5, 6, 6, 7 }, // 2
        { 2, 3, 4, 5, 6 },                                   // 3
        { 1, 2, 3, 4 },                                      // 4
        { 2, 3, 4, 5, 6 },                                   // 5
        { 2, 3, 4, 5, 6 },                                   // 6
    };

	/**
	 * Six rows. Rows 2 to 4 each hold eight copies of -2, while the other rows hold six values,
	 * and row 5 alternates 7 and 8.
	 */
	public static short[][] opponentStatTable = {
	  {0, 1, 2, 3, 4, 5},                  // 0
	  {0, 1, 2, 3, 4, 5},                  // 1
	  {-2, -2, -2, -2, -2, -2, -2, -2},    // 2
	  {-2, -2, -2, -2, -2, -2, -2, -2},    // 3
	  {-2, -2, -2, -2, -2, -2, -2, -2},    // 4
	  {7, 8, 7, 8, 7, 8},                  // 5
	};
	
	/**
	 * Five rows with lengths 6, 7, 6, 4 and 10. Only row 4 contains the value -3, at positions 2,
	 * 3, 6 and 7.
	 */
	public static short[][] opponentSkillTable = {
      {0, 1, 2, 3, 4, 5},	                  // 0
	  {0, 1, 2, 3, 4, 5, 6},	              // 1
	  {0, 1, 2, 3, 4, 5}, 	                  // 2
	  {0, 1, 2, 3}, 	                      // 3
	  {0, 1, -3, -3, 2, 3, -3, -3, 3, 4},     // 4
	};
	
	
	/**
	 * 24 rows in three blocks of eight (0 to 7, 8 to 15 and 16 to 23). Each block repeats the same
	 * sizes in order: 25x7, 25x6, 19x5, 19x4, 13x3, 13x3, 9x3, 9x3. Only the positions differ
	 * between blocks.
	 */
	public static byte[][] buttonRects =
	{	
	    {0,28,25,7,},  // 0
	    {25,29,25,6,}, // 1
	    {0,36,19,5,},  // 2
	    {20,37,19,4,}, // 3
	    {40,35,13,3,}, // 4
	    {40,39,13,3,}, // 5
	    {54,35,9,3,},  // 6
	    {54,39,9,3,},  // 7
	    {0,0,25,7,},   // 8
	    {0,8,25,6,},   // 9
	    {25,0,19,5,},  // 10
	    {25,6,19,4,},  // 11
	    {25,11,13,3,}, // 12
	    {38,11,13,3,}, // 13
	    {45,0,9,3,},   // 14
	    {45,4,9,3,},   // 15
	    {0,14,25,7,},  // 16
	    {0,22,25,6,},  // 17
	    {25,14,19,5,}, // 18
	    {25,20,19,4,}, // 19
	    {25,25,13,3,}, // 20
	    {38,25,13,3,}, // 21
	    {45,14,9,3,},  // 22
	    {45,18,9,3,},  // 23
	};
	
	
	/**
	 * Eight rows whose first value is always 1. The second value is 3 in every row except rows 1
	 * and 2, where it is 1.
	 */
	public static byte[][] nitroTable = 
	{
		{1,3,},	      // 0
		{1,1,},	      // 1
		{1,1,},	      // 2
		{1,3,},	      // 3
		{1,3,},	      // 4
		{1,3,},	      // 5
		{1,3,},	      // 6
		{1,3,},	      // 7
	};
	
	/**
	 * Four pairs, each with exactly one non-zero value of size 5, ordered (-5,0), (0,5), (5,0),
	 * (0,-5).
	 */
	public static byte[][] laneTable =
	{
		{-5,0,},  // 0		
		{0,5,},	  // 1
		{5,0,},	  // 2
		{0,-5,},  // 3
	};
	
	
	/**
	 * Five rows. Rows 3 and 4 are both 12 by 12 and sit side by side at x 58 and x 70.
	 */
	public static byte[][] loadingRects = 
	{
		{0,0,107,66,},  // 0
		{0,66,98,21,},  // 1
		{0,87,56,16,},  // 2
		{58,87,12,12,}, // 3
		{70,87,12,12,}, // 4
	};
	
	
	/**
	 * 28 rows in four horizontal strips starting near y 0, 28, 54 and 73. Most pieces are close to
	 * square, ranging from 6 by 6 up to 31 by 31.
	 */
	public static short[][] trackSegmentTable = 
	{
		{0,0,27,28,},		// 0
		{27,0,15,15,},		// 1	
		{42,0,27,27,},		// 2
		{69,0,23,23},		// 3
		{92,0,27,26},		// 4
		{119,0,29,29},		// 5
		{148,0,31,31},		// 6
		{2,28,20,22,},		// 7
		{22,31,11,12,},		// 8
		{33,31,22,22},		// 9
		{55,31,18,18},		// 10
		{73,31,22,21},		// 11
		{95,31,23,23},		// 12
		{118,31,25,25},		// 13
		{2,54,14,15,},		// 14
		{16,56,9,9,},		// 15	
		{25,56,16,16,},		// 16
		{41,56,14,14,},		// 17
		{55,56,16,16,},		// 18
		{71,56,18,18,},     // 19
		{89,56,18,19,},     // 20
		{6,73,10,11},       // 21
		{16,75,6,6,},		// 22
		{22,77,11,7},       // 23
		{33,75,9,9,},	    // 24
		{42,75,11,11,},	    // 25
		{53,75,12,12,},     // 26
		{65,75,12,13,},     // 27
	};
	
	
	/**
	 * Four rows. Row 1 is 59 by 18 and row 2 is 62 by 20; the other two are small pieces.
	 */
	public static short[][] titleRects = 
	{
	    {0,0,13,9,},   // 0
		{18,1,59,18,}, // 1
		{79,1,62,20,}, // 2
		{145,1,16,8,}, // 3
	};
	
	/**
	 * Four positions, one per titleRects row, with y between 206 and 216.
	 */
	public static short[][] titlePositions = 
	{
	    {46,216},     // 0
	    {63,206},     // 1
		{123,207},    // 2
		{167,207},    // 3
	};
	
	
/* --------------------零件商店与改装界面----------------------- */	

	public static byte[][] partSlotTable =
	{
		{0,0,26,31,},		// 0	
		{26,0,19,31,},		// 1	
		{45,0,14,31,},		// 2
		{59,0,5,31,},		// 3		
		{64,0,19,31,},		// 4		
		{0,31,21,26,},		// 5	
		{21,31,16,26,},		// 6	
		{37,31,12,26,},		// 7		
		{49,31,4,26,},		// 8	
		{53,31,12,26,},		// 9	
		{0,57,17,23,},		// 10	
		{17,57,15,23,},		// 11	
		{32,57,11,23,},		// 12	
		{43,57,4,23,},		// 13	
		{47,57,11,23,},		// 14	
		{0,80,13,15,},		// 15	
		{13,80,9,15,},		// 16
		{22,80,8,15,},		// 17
		{30,80,4,15,},		// 18
		{33,80,8,15,},		// 19
	};
	
	// 未被引用的数据
	private static byte[][] finishPointTable2=
	{
		{0,0,22,23},		// 0	
		{23,0,24,24},		// 1
		{49,0,24,24},		// 2
		{0,29,24,24},		// 3
		{25,25,32,32},      // 4    
		{58,24,32,34},		// 5	
	};

	/**
	 * Seven rows of six values, read as three pairs. In each non-zero pair the second value is
	 * five times the first; for example, 70 gives 350. Zeros fill unused pairs: rows 0 to 2 use
	 * one pair, rows 3 and 4 use two, and rows 5 and 6 use all three.
	 */
	public static short[][] partPriceTable = 
	{
	    {20, 100, 0, 0, 0, 0},            // 0
	    {30, 150, 0, 0, 0, 0},            // 1
	    {50, 250, 0, 0, 0, 0},            // 2
	    {100, 500, 30, 150, 0, 0},        // 3
	    {150, 750, 50, 250, 0, 0},        // 4
	    {200, 1000, 70, 350, 30, 150},    // 5
	    {250, 1250, 100, 500, 50, 250},   // 6
	};
	
	/**
	 * Five rows of six byte values. The fifth value is always 0. The sixth equals the negated
	 * fourth in rows 0, 1, 2 and 4, while row 3 pairs a height of 24 with -14.
	 */
	public static byte[][] badgeRects =
	{
		{0,0,27,58,0,-58,},	    // 0
		{27,0,48,45,0,-45,},	// 1
		{75,0,53,26,0,-26,},	// 2
		{0,58,63,24,0,-14,},	// 3
		{67,29,34,56,0,-56,},	// 4
	};
	
	// 未被引用的数据
	private static short[][][] skinRectTable = 
	{
		{{0,0,54,53},{54,0,54,53},{108,0,54,53},{0,54,54,53},{54,53,54,53},{108,54,54,53},{163,0,32,32},{195,0,32,32},{163,33,32,32},{195,33,32,32},{163,66,32,32},{195,66,32,32}}, //0
	};
	
	/**
	 * Two rows sharing width 120: a 47-high piece at y 0 and a 5-high strip at y 48.
	 */
	public static byte[][] menuFrameRects = 
	{
		{0,0,120,47},//0
		{0,48,120,5},//1  
	};
	
	/**
	 * Twelve rows of four signed values, unlike the non-negative rectangle tables above. Both
	 * signs occur in every column, and magnitudes reach 235.
	 */
	public static short[][] sprayRectTable = 
	{
		{-42, 12, -81, 63},      // 0
		{-64, -8, -135, 52},     // 1
		{-53, -39, -96, -25},    // 2
		{-65, -65, -235, -102},  // 3
		{-49, -79, -98, -125},   // 4
		{-28, -104, -39, -157},  // 5
		{25, -86, 46, -150},     // 6
		{59, -100, 130, -159},   // 7
		{57, -53, 108, -88},     // 8
		{88, -35, 133, -21},     // 9
		{58, -25, 130, 25},      // 10
		{50, 8, 75, 51},         // 11
	};
	
	/**
	 * Four rows in which the first and third values are always equal and the second is always 0.
	 */
	public static byte[][] paintTable = 
	{
		{-10,0,-10,22,},//0
		{-3,0,-3,19,},//1
		{3,0,3,28,},//2
		{10,0,10,25,},//3
	};


	/**
	 * Four rows. Rows 0 and 1 are 34 by 34, and rows 2 and 3 are smaller, at 31 by 32 and 24 by
	 * 24.
	 */
	public static byte[][] wheelShapeTable = 
	{
		{0,0,34,34,},//0
		{35,0,34,34,},//1
		{25,35,31,32,},//2
		{0,35,24,24,},//3
	};
	
	/**
	 * Six rows of five byte values. The fifth value ranges from 4 to 12 and never falls as the row
	 * index grows.
	 */
	public static byte[][] bodyShapeTable = 
	{
		{85,38,18, 8,4,},//0
		{0,0,27,22,7,},//1
		{27,0,34, 27,10,},//2
		{0,27,38,38,11,},//3
		{61,0,42, 37,11,},//4
	    {39,38,44, 41,12,},//5
	};
	
	/**
	 * Nine rows. Row 0 is 24 by 29, and the rest are small pieces 11 high, laid out on two lines
	 * at y 0 and y 12.
	 */
	public static byte[][] spoilerTable = 
	{
		{0,0,24,29,},//0
		{25,0,5,11,},//1
		{31,0,10,11,},//2
		{42,0,9,11,},//3
		{52,0,9,11,},//4
		{24,12,10,11,},//5
		{35,12,9,11,},//6
		{45,12,9,11,},//7
		{55,12,9,11,},//8
		
	};
	
	/**
	 * Four rows of equal size, 61 by 15, stacked at y 0, 16, 32 and 48.
	 */
	public static byte[][] decalTable = 
	{
		{0,0,61,15,},//0
		{0,16,61,15,},//1
		{0,32,61,15,},//2
		{0,48,61,15,},//3
	};
	
	/**
	 * Six rows in a two-column grid at x 0 and 29, on lines at y 0, 15 and 30. The last two rows
	 * are slightly narrower.
	 */
	public static byte[][] hoodTable =
	{
		{0,0,29,15,},//0
		{29,0,29,15,},//1
		{0,15,29,15,},//2
		{29,15,29,15,},//3
		{0,30,28,15,},//4
		{29,30,26,15,},//5
	};
	
	/**
	 * 19 rows. Rows 0 to 9 are 25 or 26 high along the top edge, with row 9 ending at x 162 just
	 * before row 14 begins at 163. Rows 10 to 18 are all 21 high.
	 */
	public static short[][] numberRects = 
	{
		{0,0,18,26,},//0
		{18,0,12,26,},//1
		{30,1,15,25,},//2
		{45,0,15,26},//3
		{60,1,19,25},//4
		{79,1,16,25},//5
		{94,0,17,26},//6
		{111,1,17,25},//7
		{128,0,18,26},//8
		{146,0,17,26},//9
		{184, 2, 37,21},//10
		{0, 26, 55,21},//11
		{56,  26,55,21},//12
		{112, 26,55,21},//13
		{163,  3,20,21},//14		
		{0,  47,74,21},//15
		{75, 47,74,21},//16
		{150,47,74,21},//17
		{168,26,74,21},//18

	};
	
		/**
		 * Six jagged rows with 4, 2, 6, 2, 4 and 4 values, each row in ascending order. Callers
		 * must read each row's own length.
		 */
		public static short[][] shopPriceTable = 
		{
		    {300, 450, 700, 850},
		    {400, 700},
		    {200, 300, 500, 600, 800, 900},
		    {600, 800},
		    {200, 350, 600, 750},
		    {250, 450, 700, 850}
		};
		
		/**
		 * Eight values that never decrease from one entry to the next. Because the array is byte,
		 * an entry above 127 would not compile without a cast.
		 */
		public static byte[] purchaseCosts = 
		{
		    20, 40, 55, 55, 80, 80, 95, 100
		};

		/**
		 * Three rising byte values: 60, 90 and 100.
		 */
		public static byte[] nameCosts = 
		{
		    60, 90, 100
		};

		/**
		 * Three byte values that double at each step: 2, 4 and 8.
		 */
		public static byte[] sellCosts = 
		{
		    2, 4, 8
		};

		/**
		 * Stored as a plain decimal int. It is below 2 to the power 24, so its top byte is zero.
		 */
		public static int textColor = 4730130;
		/**
		 * Also a decimal int below 2 to the power 24, so its top byte is zero as well.
		 */
		public static int outlineColor = 16759067;
		
		/**
		 * Eight short values. The non-zero ones are 250, 235, 220 and 180, and the rest are 0.
		 */
		public static short[] extraTable = 
		{
			250,0,235,0,220,0,0,180,
		};
	
}
