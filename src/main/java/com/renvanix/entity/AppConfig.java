/*
 * Holds one configuration entry as an xUtils database row, with each of the five String fields
 * mapped by @Column to a column of the same name. The fields are public and also have getters and
 * setters, so either path reads and changes the same value. toString returns only configValue, so
 * code that turns an entry into text sees the value alone.
 */
package com.renvanix.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

// 系统配置项.
@Table
public class AppConfig extends EntityBase
{
	@Column(column = "configDescription")
	public String configDescription;
	@Column(column = "configKey")
	public String configKey;
	@Column(column = "configModule")
	public String configModule;
	@Column(column = "configValue")
	public String configValue;
	@Column(column = "timeStamp")
	public String timeStamp;

	public AppConfig()
	{
	}

	// 获取配置说明.
	public String getConfigDescription()
	{
		return configDescription;
	}

	// 获取配置Key.
	public String getConfigKey()
	{
		return configKey;
	}

	// 获取系统模块.
	public String getConfigModule()
	{
		return configModule;
	}

	// 获取配置Value.
	public String getConfigValue()
	{
		return configValue;
	}

	// 获取TimeStamp.
	public String getTimeStamp()
	{
		return timeStamp;
	}

	// 设置配置说明.
	public void setConfigDescription(String configDescription)
	{
		this.configDescription = configDescription;
	}

	// 设置配置Key.
	public void setConfigKey(String configKey)
	{
		this.configKey = configKey;
	}

	// 设置系统模块.
	public void setConfigModule(String configModule)
	{
		this.configModule = configModule;
	}

	// 设置配置Value.
	public void setConfigValue(String configValue)
	{
		this.configValue = configValue;
	}

	// 设置TimeStamp.
	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	/**
	 * Returns null when no value was set; concatenating such an entry into a string then yields
	 * the text "null".
	 */
	@Override
	public String toString()
	{
		return configValue;
	}

}
