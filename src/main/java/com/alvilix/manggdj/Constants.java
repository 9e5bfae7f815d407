/*
 * Build-time switches: is_huangji168 picks the start screen in StartActivity, and the last pair
 * controls whether the service word shown is replaced by the given name.
 */
package com.alvilix.manggdj;

/**
 * 全局常量
 */
public class Constants {
	/** huangji168定制版本: 启动进入其首页 */
	public static final boolean is_huangji168 = false;
	/** huangji168首页"包车租车"网页 */
	public static final String huangji168_first = "http://localhost/huangji168";
	/** 是否把"代驾"替换为t_Use_Change_AlviLix_To_Server中的服务名 */
	public static final boolean t_Is_Enable_Change_AlviLix_To_Server = false;
	public static final String t_Use_Change_AlviLix_To_Server = "用车";
}
