package com.obrevia.myfancynotifer;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2130903042;

    public static int ic_launcher_background = 2130903045;

    public static int purple_200 = 2130903048;

    public static int purple_500 = 2130903049;

    public static int purple_700 = 2130903050;

    public static int teal_200 = 2130903051;

    public static int teal_700 = 2130903052;

    public static int white = 2130903055;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131034120;

    public static int ic_launcher_foreground = 2131034121;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;

    public static int ic_launcher_foreground = 2131296257;

    public static int ic_launcher_round = 2131296258;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361793;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyFancyNotifer = 2131427338;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131558400;

    public static int data_extraction_rules = 2131558401;
  }
}
