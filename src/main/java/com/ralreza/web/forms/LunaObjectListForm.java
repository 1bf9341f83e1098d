package com.ralreza.web.forms;

import com.ralreza.util.NameComparators;

import java.security.Key;
import java.security.cert.Certificate;

public class LunaObjectListForm extends BasePagedListForm<LunaObjectListForm.LunaObject>
{

	private static final long serialVersionUID = 1L;

	/**
	 * using a scaler coefficient to deal with int division.
	 */
	private static final int PERCENT_COEFFICIENT = 100;

	private boolean _usingLunaKeyStore;
	private int _lunaMaxObjectCount;
	private int _lunaCurrentObjectCount;




	/**
	 * One listed object, keyed by its immutable alias. The flags and messages record which actions
	 * the page may offer for it.
	 */
	public static class LunaObject implements Comparable<LunaObject>
	{
		private final String _alias;

		/**
		 * whether the detail of this object can be displayed.
		 */
		private boolean _detailDisplayable;

		private boolean _importable;
		private String _importableMessage;

		private boolean _deleteable;
		private String _deleteableMessage;

		private int _keySize;

		private String _type;


		public LunaObject(String aAlias)
		{
			_alias = aAlias;
		}


		/**
		 * Getter for property alias.
		 *
		 * @return Value of property alias.
		 */
		public final String getAlias()
		{
			return _alias;
		}


		/**
		 * Getter for property importable.
		 *
		 * @return Value of property importable.
		 */
		public final boolean isImportable()
		{
			return _importable;
		}


		/**
		 * Setter for property importable.
		 *
		 * @param aImportable New value of property importable.
		 */
		public final void setImportable(boolean aImportable)
		{
			_importable = aImportable;
		}


		/**
		 * Getter for property importableMessage.
		 *
		 * @return Value of property importableMessage.
		 */
		public final String getImportableMessage()
		{
			return _importableMessage;
		}


		/**
		 * Setter for property importableMessage.
		 *
		 * @param aImportableMessage New value of property importableMessage.
		 */
		public final void setImportableMessage(String aImportableMessage)
		{
			_importableMessage = aImportableMessage;
		}


		/**
		 * Getter for property deleteable.
		 *
		 * @return Value of property deleteable.
		 */
		public final boolean isDeleteable()
		{
			return _deleteable;
		}


		/**
		 * Setter for property deleteable.
		 *
		 * @param aDeleteable New value of property deleteable.
		 */
		public final void setDeleteable(boolean aDeleteable)
		{
			_deleteable = aDeleteable;
		}


		/**
		 * Getter for property deleteableMessage.
		 *
		 * @return Value of property deleteableMessage.
		 */
		public final String getDeleteableMessage()
		{
			return _deleteableMessage;
		}


		/**
		 * Setter for property deleteableMessage.
		 *
		 * @param aDeleteableMessage New value of property deleteableMessage.
		 */
		public final void setDeleteableMessage(String aDeleteableMessage)
		{
			_deleteableMessage = aDeleteableMessage;
		}


		/**
		 * Getter for property detailDisplayable.
		 *
		 * @return Value of property detailDisplayable.
		 */
		public final boolean isDetailDisplayable()
		{
			return _detailDisplayable;
		}


		/**
		 * Setter for property detailDisplayable.
		 *
		 * @param aDetailDisplayable New value of property detailDisplayable.
		 */
		public final void setDetailDisplayable(boolean aDetailDisplayable)
		{
			_detailDisplayable = aDetailDisplayable;
		}


		/**
		 * Provides the ability to set the keySize for this object.
		 *
		 * @param aKeySize The new keySize.
		 */
		public final void setKeySize(final int aKeySize)
		{
			_keySize = aKeySize;
		}


		/**
		 * Getter for the keySize.
		 *
		 * @return the keySize.
		 */
		public final int getKeySize()
		{
			return _keySize;
		}


		/**
		 * Setter for property type.
		 *
		 * @param aType New value of property type.
		 */
		public final void setType(final String aType)
		{
			_type = aType;
		}


		/**
		 * Getter for property type.
		 *
		 * @return Value of property type.
		 */
		public final String getType()
		{
			return _type;
		}


		/**
		 * {@inheritDoc}
		 */
		@Override
		public int compareTo(LunaObject obj)
		{
			// Ordering is by alias only, delegated to NameComparators.CASE_INSENSITIVE, so two
			// objects with equal aliases compare as equal whatever their other fields hold.
			return NameComparators.CASE_INSENSITIVE.compare(_alias, obj._alias);
		}

	}

	/**
	 * A certificate entry with no private key.
	 */
	public static final class LunaCertificate extends LunaObject
	{

		private final Certificate _certificate;

		public LunaCertificate(String aAlias, Certificate aCert)
		{
			super(aAlias);
			_certificate = aCert;
		}


		/**
		 * Getter for property certificate.
		 *
		 * @return Value of property certificate.
		 */
		public final Certificate getCertificate()
		{
			return _certificate;
		}

	}

	/**
	 * A key entry together with its certificate chain; the array is stored as given and returned
	 * without copying.
	 */
	public static final class LunaKey extends LunaObject
	{

		private final Key _key;

		private final Certificate[] _certificateChain;

		public LunaKey(String aAlias, Key aKey, Certificate[] aCertificateChain)
		{
			super(aAlias);
			_key = aKey;
			_certificateChain = aCertificateChain;
		}


		/**
		 * Getter for property key.
		 *
		 * @return Value of property key.
		 */
		public final Key getKey()
		{
			return _key;
		}


		/**
		 * Getter for property certificateChain.
		 *
		 * @return Value of property certificateChain.
		 */
		public final Certificate[] getCertificateChain()
		{
			return _certificateChain;
		}

	}


	/**
	 * Getter for property usingLunaKeyStore.
	 *
	 * @return Value of property usingLunaKeyStore.
	 */
	public final boolean isUsingLunaKeyStore()
	{
		return _usingLunaKeyStore;
	}


	/**
	 * Setter for property usingLunaKeyStore.
	 *
	 * @param aUsingLunaKeyStore New value of property usingLunaKeyStore.
	 */
	public void setUsingLunaKeyStore(boolean aUsingLunaKeyStore)
	{
		_usingLunaKeyStore = aUsingLunaKeyStore;
	}


	/**
	 * Getter for property lunaMaxObjectCount.
	 *
	 * @return Value of property lunaMaxObjectCount.
	 */
	public final int getLunaMaxObjectCount()
	{
		return _lunaMaxObjectCount;
	}


	/**
	 * Setter for property lunaMaxObjectCount.
	 *
	 * @param aLunaMaxObjectCount New value of property lunaMaxObjectCount.
	 */
	public void setLunaMaxObjectCount(int aLunaMaxObjectCount)
	{
		_lunaMaxObjectCount = aLunaMaxObjectCount;
	}


	/**
	 * Getter for property lunaCurrentObjectCount.
	 *
	 * @return Value of property lunaCurrentObjectCount.
	 */
	public final int getLunaCurrentObjectCount()
	{
		return _lunaCurrentObjectCount;
	}


	/**
	 * Setter for property lunaCurrentObjectCount.
	 *
	 * @param aLunaCurrentObjectCount New value of property lunaCurrentObjectCount.
	 */
	public void setLunaCurrentObjectCount(int aLunaCurrentObjectCount)
	{
		_lunaCurrentObjectCount = aLunaCurrentObjectCount;
	}


	/**
	 * Provides the ability to get a count of how many objects are still available for use.
	 *
	 * @return The max object count minus the current object count.
	 */
	public int getLunaAvailableObjectCount()
	{
		// Negative when the current count exceeds the max, and the percentages then go negative as
		// well.
		return getLunaMaxObjectCount() - getLunaCurrentObjectCount();
	}


	/**
	 * Provides the ability to get the percentage of objects still available.
	 *
	 * @return The percentage of available objects; 35 == 35%.
	 */
	public int getLunaAvailableObjectPercent()
	{
		// Integer percentage of free objects, rounded down. With max 200 and current 130, 70 * 100
		// / 200 gives 35. A max count of zero throws ArithmeticException, so callers must set it
		// first.
		return getLunaAvailableObjectCount() * PERCENT_COEFFICIENT / getLunaMaxObjectCount();
	}


	/**
	 * Provides the ability to get the percentage of objects in use.
	 *
	 * @return The percentage of used objects; 35 == 35%.
	 */
	public int getLunaCurrentObjectPercent()
	{
		// Same scaling for the used share. With max 200 and current 130, 130 * 100 / 200 gives 65.
		// Because both round down, the two percentages can sum to less than 100.
		return getLunaCurrentObjectCount() * PERCENT_COEFFICIENT / getLunaMaxObjectCount();
	}


}
