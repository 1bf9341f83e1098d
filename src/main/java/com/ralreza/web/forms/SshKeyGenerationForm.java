package com.ralreza.web.forms;

import com.ralreza.server.security.ssh.SshKeyType;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Action form used for input validation.
 */
public class SshKeyGenerationForm extends ActionForm
{

	private static final long	serialVersionUID	= 1L;

	private String	_name;
	/**
	 * Comma separated list of labels
	 */
	private String	_labels;
	/**
	 * Defaults match the first dropdown entries, so an untouched form starts on SSH2_DSA with 1024
	 * bits.
	 */
	private String	_algorithm			= SshKeyType.SSH2_DSA.name();
	private int		_keySize			= 1024;
	private String	_passphrase;
	private String	_confirmPassphrase;

	private final static List<String> ALGORITHMS_DROPDOWN;

	private static final int MAX_SIZES = 4;
	/**
	 * Shared by every form instance and handed out directly by getSizesDropdown, so callers must
	 * not modify it.
	 */
	private final static List<Integer> SIZES_DROPDOWN = new ArrayList<Integer>(MAX_SIZES);

	/**
	 * Builds the algorithm list in SshKeyType declaration order, so the dropdown order follows the
	 * enum. The sizes list holds 1024, 2048 and 4096.
	 */
	static
	{
		SshKeyType[] theAlgos = SshKeyType.values();
		ArrayList<String> theNames = new ArrayList<String>(theAlgos.length);
		for (SshKeyType theAlgo : theAlgos)
		{
			theNames.add(theAlgo.name());
		}
		ALGORITHMS_DROPDOWN = theNames;

		SIZES_DROPDOWN.add(new Integer(1024));
		SIZES_DROPDOWN.add(new Integer(2048));
		SIZES_DROPDOWN.add(new Integer(4096));
	}


	public final String getAlgorithm()
	{
		return _algorithm;
	}


	public final void setAlgorithm(final String anAlgorithm)
	{
		_algorithm = anAlgorithm;
	}


	public final int getKeySize()
	{
		return _keySize;
	}


	public final void setKeySize(final int aKeySize)
	{
		_keySize = aKeySize;
	}


	public final String getPassphrase()
	{
		return _passphrase;
	}


	public final void setPassphrase(final String aPassphrase)
	{
		_passphrase = aPassphrase;
	}


	public final String getConfirmPassphrase()
	{
		return _confirmPassphrase;
	}


	public final void setConfirmPassphrase(final String aConfirmPassphrase)
	{
		_confirmPassphrase = aConfirmPassphrase;
	}


	/**
	 * Getter for property name.
	 * @return Value of property name.
	 */
	public final String getName()
	{
		return _name;
	}


	/**
	 * Setter for property name.
	 * @param name New value of property name.
	 */
	public final void setName(final String name)
	{
		_name = name;
	}


	/**
	 * Getter for property labels.
	 * @return Value of property labels
	 */
	public String getLabels()
	{
		return _labels;
	}


	/**
	 * Setter for property labels
	 * @param labels New value of property labels.
	 */
	public void setLabels(final String labels)
	{
		_labels = labels;
	}


	/**
	 * Returns the names of the SSH key types offered for selection.
	 * @return the algorithm names
	 */
	public List<String> getAlgorithmsDropdown()
	{
		return ALGORITHMS_DROPDOWN;
	}


	/**
	 * Returns the key sizes offered for selection.
	 * @return the key sizes
	 */
	public List<Integer> getSizesDropdown()
	{
		return SIZES_DROPDOWN;
	}

}
