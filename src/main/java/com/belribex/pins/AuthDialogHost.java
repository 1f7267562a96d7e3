package com.belribex.pins;

/**
 * 授权回调的外层：收到授权结果后先弹出确认对话框，再把结果交给内层回调。
 * DialogPositiveListener / DialogNegativeListener / DialogCancelListener 是该对话框按钮的监听器
 * （umeng 内置 QQ SDK 中的授权确认回调）。
 */
interface AuthDialogHost extends AuthListener {
}
