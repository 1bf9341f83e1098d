package com.ralreza.web.forms;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form bean for the HSM Login Page.
 *
 */
public final class HsmLoginForm extends ActionForm
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * The password that is used to establish the connection to the HSM.
	 */
	private String _password;

	/**
	 * The luna's token label, specified by the user when they are using an individual luna (not hsmcertserver).
	 */
	private String _tokenLabel;

	/**
	 * Slots offered to the user for selection; this form holds whatever list the caller sets and
	 * never builds or copies it.
	 */
	private List<LunaHsmSlot> _lunaHsmSlotList;

	/**
	 * The hsm that the user is logging into. This is the displayname for the hsm, also known as systemName.
	 */
	private String _systemName;

	/**
	 * Whether the user is logging into a Luna device; the page can use it to choose between the
	 * slot list and the token label.
	 */
	private boolean _isLuna;

	/**
	 * Immutable description of one Luna slot: its number, token label and display name, all fixed
	 * at construction.
	 */
	public static final class LunaHsmSlot
	{
		private final int _slot;
		private final String _tokenLabel;
		private final String _displayName;

		public LunaHsmSlot(int slot, String tokenLabel, String displayName)
		{
			_slot = slot;
			_tokenLabel = tokenLabel;
			_displayName = displayName;
		}


		/**
		 * Getter for property slot.
		 * @return Value of property slot.
		 */
		public final int getSlot()
		{
			return _slot;
		}


		/**
		 * Getter for property tokenLabel.
		 * @return Value of property tokenLabel.
		 */
		public final String getTokenLabel()
		{
			return _tokenLabel;
		}


		/**
		 * Getter for property displayName.
		 * @return Value of property displayName.
		 */
		public final String getDisplayName()
		{
			return _displayName;
		}


	}


	/**
	 * Getter for property password.
	 * @return Value of property password.
	 *
	 */
	public final String getPassword()
	{
		return _password;
	}


	/**
	 * Setter for property password.
	 * @param password New value of property password.
	 *
	 */
	public final void setPassword(final String password)
	{
		_password = password;
	}


	/**
	 * Getter for property tokenLabel.
	 * @return Value of property tokenLabel.
	 */
	public final String getTokenLabel()
	{
		return _tokenLabel;
	}


	/**
	 * Setter for property tokenLabel.
	 * @param tokenLabel New value of property tokenLabel.
	 */
	public final void setTokenLabel(final String tokenLabel)
	{
		_tokenLabel = tokenLabel;
	}


	public final List<LunaHsmSlot> getLunaHsmSlotList()
	{
		return _lunaHsmSlotList;
	}


	public final void setLunaHsmSlotList(final List<LunaHsmSlot> lunaHsmSlotList)
	{
		_lunaHsmSlotList = lunaHsmSlotList;
	}


	/**
	 * Setter for property systemName.
	 * @param system New value of property systemName.
	 *
	 */
	public final void setSystemName(final String system)
	{
		_systemName = system;
	}

	/**
	 * Getter for property systemName.
	 * @return Value of property systemName.
	 *
	 */
	public final String getSystemName()
	{
		return _systemName;
	}


	public final void setLuna(final boolean isLuna)
	{
		_isLuna = isLuna;
	}


	public final boolean isLuna()
	{
		return _isLuna;
	}


}
