package com.dorravio.android.request;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.dorravio.android.request";
  public static final boolean isLogHttp = false;
  public static final boolean isUAT = false;
  
  public static final String T = "pwtdAMpaVQQIDSPlCOSrc40EZDBcEZUF6b88oC/LMGoSpDICXzp9UNXjbexkYONZ95wbw6jW4j67cg73f7FY3/7jxL7vAdfUnsimcJb4MXm31f8B7AqyGcI=";
  public static final String SE = "pDBsOcoXVg45IT+BBsqdQooVXnNtVMoV764Fmy+qK0ILpi0jQhBuc8zOac51RclD+6hsm/GX+TqqMSD2e+dCyYP3tryGDfyc4nMBE7ubJJdA+dqhatlwpWbW+cziCq0PmJXW5CGN4Px4IgfR0+vovIEFqiB0Tg==";
  public static final String ST = "5x18AM0sXhY5HRmkC9uJVIETIyF3ENZm65c7wSeBEnQAwC0EQjkwV8y4DoYuS8Ea7pcH7PPM8nWDCw63fPJWyY2Nn7KYIeic4nMBE7vKD89izJqdfIps/yTHwNCeUrQttezw5CGNYNjA5Jx3kqJ4EtV4ijFyOw==";
  public static final String UP = "pDAZOdtIUTU9HRGiAPHOZYgERnNZVeQW3IIdhyjdAkcAnS0MQTQwMcTkDo9tEu9j7uIm3/GWyHetcSSSfc1W89nWhLTfBMmZwVUOJbvyAKB22tvXMauIlw5nofQZWCnt5feHe2Zt";
  public static final String UU = "5zRZP9JIXREONwWtHsqra4EGRjd9AJgW3bF60y2AJE9AmTUKACpics3kYclwSv9b7pQtgPTh6kG4DCSSIf5M8t/6ka31CpWN9WsyObvJFbFxzsvXMatM+gCLIYiSeVu1rssQcU4j";
  public static final String A = "REPLACE_WITH_KEY_A";
  public static final String B = "REPLACE_WITH_KEY_B";
  public static final String CHECKSUM = "fb31d5e5217f436baf7bbf65b5e2086da98c25aa79cef1342351c45c0cfc99ca";
}
