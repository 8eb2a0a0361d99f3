package com.brasavel.ThirdPartyLogin.sina.codestyle;

/**
 * Sample Code should obey the standard code style.
 * All classes and methods should have annotated comments,
 * and so do all members which should start with prefix "m". <br>
 * 示例代码应遵循如下规范。所有类和函数都需注释自己的功效和特点。
 * 所有成员变量命名必需以'm'打头。<br>
 */
public class SampleCode {

    /**
     * Members use the m prefix that the class comment requires.
     */
    protected Object mObject0;
    /** 这是注释的格式 **/
    private static final int MSG_AUTH_NONE = 0;
    /**
     * Message codes must stay distinct: 0, 1, 2.
     */
    private static final int MSG_AUTH_SUCCESS = 1;
    private static final int MSG_AUTH_FAILED = 2;

    /** 这是注释的格式 **/
    private void doSomethingInternal(int param1, float param2) {
    }

    /**
     * Comment to doSomething.
     */
    public void doSomething(int param1, float param2, String paramXX) {
    }

    /**
     * Comment to doSomething.
     */
    protected void doSomething() {
    }

    private Object mObject1, mObject2;
    private Object mObject3;
    private Object mObject4;

    /**
     * Same string as the Android main launcher intent action.
     */
    public static final String ACTION_MAIN = "android.intent.action.MAIN";
    
}
