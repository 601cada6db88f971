package com.lanritec.sdk.api.util;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.lanritec.sdk.api.config.ApplicationConfigurationData;
import com.lanritec.sdk.api.transaction.Addendum;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.transaction.CardData;
import com.lanritec.sdk.api.transaction.CardSecurityData;
import com.lanritec.sdk.api.transaction.ItemizedTax;
import com.lanritec.sdk.api.transaction.Level2Data;
import com.lanritec.sdk.api.transaction.LineItem;
import com.lanritec.sdk.api.transaction.Tax;
import com.lanritec.sdk.api.transaction.TaxExempt;
import com.lanritec.sdk.api.transaction.TenderData;
import com.lanritec.sdk.api.transaction.TransactionData;
import com.lanritec.sdk.api.transaction.auth.BankCardTransaction;
import com.lanritec.sdk.api.transaction.auth.BankCardTransactionRequest;
import com.lanritec.sdk.api.transaction.capture.BankCardCaptureRequest;
import com.lanritec.sdk.api.transaction.management.CancelTransactionRequest;
import com.lanritec.sdk.api.transaction.management.CustomerData;
import com.lanritec.sdk.api.transaction.management.CustomerInfo;
import com.lanritec.sdk.api.transaction.management.DateRange;
import com.lanritec.sdk.api.transaction.management.NameInfo;
import com.lanritec.sdk.api.transaction.management.PagingParameters;
import com.lanritec.sdk.api.transaction.management.QueryTransactionsParameters;
import com.lanritec.sdk.api.transaction.management.ReportingData;
import com.lanritec.sdk.api.transaction.management.ReturnByIdRequest;
import com.lanritec.sdk.api.transaction.management.TransactionDetailsRequest;
import com.lanritec.sdk.api.transaction.management.TransactionsFamilyRequest;
import com.lanritec.sdk.api.user.ChangePasswordRequest;
import com.lanritec.sdk.utils.iM3Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sort of hack to serialize the json in a consistent field order.
 */
public final class JsonOrderHelper {

	/**
	 * Builds a GSON for serializing specified types with consistent field ordering
	 * @param typesToRegister types that get the ordering serializer
	 * @return the configured Gson instance
	 */
	public static Gson getOrderedGsonSerializer(final List<Class<?>> typesToRegister){
	    // Create a GsonBuilder, and register the custom adapter.
	    final GsonBuilder gsonBuilder = new GsonBuilder()
	                                    .registerTypeAdapterFactory(new EvoTypeAdapterFactory());
	    
	    // register the types specified
	    for(final Class<?> type : typesToRegister){
		    // Gson applies later registrations first, so these per-type serializers take
		    // precedence over the factory above. The match is on the exact class, so each nested
		    // class that needs ordering must be listed itself. Every listed type must extend
		    // BaseRequestComponent, or the cast into the serializer fails at runtime.
		    gsonBuilder.registerTypeAdapter(type, new CustomFieldOrderSerializer());	    	
	    }
	    
	    // now return the serializer
	    return gsonBuilder.create();		
	}
	  
	/**
	 * Returns a list of all the custom types that require re-ordering.
	 * @param requestType the kind of request being serialized
	 * @return List of custom request types.
	 */
	public static List<Class<?>> getCustomTypesForSerialization(final RequestType requestType){
	
		// Each RequestType needs a branch here. A value with no branch, or a null argument, falls
		// through to the null return.
		if(requestType == RequestType.TRANSACTION_AUTHORIZATION){
			return getCustomTransactionAuthRequestTypes();
		}
		else if(requestType == RequestType.TRANSACTION_CAPTURE){
			return getCustomTransactionCaptureRequestTypes();
		}
		else if(requestType == RequestType.TRANSACTIONS_FAMILY_QUERY){
			return getCustomTransactionHistoryRequestTypes();
		}
		else if(requestType == RequestType.TRANSACTION_DETAILS_QUERY){
			return getCustomTransactionDetailsRequestTypes();
		}
		else if(requestType == RequestType.TRANSACTION_CANCEL){
			return getCustomTransactionCancellationRequestTypes();
		}
		else if(requestType == RequestType.UPDATE_USER_CREDENTIALS){
			return getCustomUpdateUserInfoRequestTypes();
		}
		else if(requestType == RequestType.RETURN_UNLINKED){
			return getCustomTransactionReturnRequestTypes();
		}
		else {
			// Callers get null, not an empty list, so they must check before passing this to
			// getOrderedGsonSerializer.
			return null;
		}
	}

    /**
     *
     * Custom requests types for a Transaction Authorization request
     *
     * @return List of custom request types.
     */
    private static List<Class<?>> getCustomTransactionAuthRequestTypes(){
        // Only classes in this list are written in sorted order. Any other nested class is written
        // by the factory or by Gson's default order.
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        customTypes.add(BankCardTransactionRequest.class);
        customTypes.add(BankCardTransaction.class);
        customTypes.add(TenderData.class);
        customTypes.add(TransactionData.class);
        customTypes.add(CardData.class);
        customTypes.add(Level2Data.class);
        customTypes.add(TaxExempt.class);
        customTypes.add(Tax.class);
        customTypes.add(ItemizedTax.class);
        customTypes.add(LineItem.class);
        customTypes.add(ApplicationConfigurationData.class);
        customTypes.add(CardSecurityData.class);
        customTypes.add(CustomerData.class);
        customTypes.add(CustomerInfo.class);
        customTypes.add(NameInfo.class);
        customTypes.add(ReportingData.class);

        return customTypes;
    }

    /**
     *
     * Custom requests types for an unlinked Transaction Return request
     *
     * @return List of custom request types.
     */
    private static List<Class<?>> getCustomTransactionReturnRequestTypes(){
        // This is the authorization list without the BankCardTransactionRequest wrapper, so both
        // requests share the same nested ordering.
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        customTypes.add(BankCardTransaction.class);
        customTypes.add(TenderData.class);
        customTypes.add(TransactionData.class);
        customTypes.add(CardData.class);
        customTypes.add(Level2Data.class);
        customTypes.add(TaxExempt.class);
        customTypes.add(Tax.class);
        customTypes.add(ItemizedTax.class);
        customTypes.add(LineItem.class);
        customTypes.add(ApplicationConfigurationData.class);
        customTypes.add(CardSecurityData.class);
        customTypes.add(CustomerData.class);
        customTypes.add(CustomerInfo.class);
        customTypes.add(NameInfo.class);
        customTypes.add(ReportingData.class);

        return customTypes;
    }

    /**
     *
     * Custom request types for a Transaction Capture Request
     *
     * @return List of custom request types
     */
    private static List<Class<?>> getCustomTransactionCaptureRequestTypes(){
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        customTypes.add(BankCardCaptureRequest.class);
        customTypes.add(BankCardCapture.class);
        customTypes.add(Addendum.class);

        return customTypes;
    }


    /**
     *
     * Custom request types for a Transaction History Request
     *
     * @return List of custom request types
     */
    private static List<Class<?>> getCustomTransactionHistoryRequestTypes(){
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        customTypes.add(TransactionsFamilyRequest.class);
        customTypes.add(PagingParameters.class);
        customTypes.add(QueryTransactionsParameters.class);
        customTypes.add(DateRange.class);

        return customTypes;
    }


    /**
     *
     * Custom request types for a Transaction Details Request
     *
     * @return List of custom request types
     */
    private static List<Class<?>> getCustomTransactionDetailsRequestTypes(){
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        customTypes.add(TransactionDetailsRequest.class);
        customTypes.add(PagingParameters.class);
        customTypes.add(QueryTransactionsParameters.class);
        customTypes.add(DateRange.class);

        return customTypes;
    }


    /**
     *
     * Custom request types for a Transaction Cancellation Request
     *
     * @return List of custom request types
     */
    private static List<Class<?>> getCustomTransactionCancellationRequestTypes(){
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        // Capture and cancel both list BankCardCapture and Addendum, so those objects serialize
        // identically in either request.
        customTypes.add(CancelTransactionRequest.class);
        customTypes.add(ReturnByIdRequest.class);
        customTypes.add(BankCardCapture.class);
        customTypes.add(Addendum.class);

        return customTypes;
    }


    /**
     *
     * Custom request types for a User Information Update request
     *
     * @return List of custom request types
     */
    private static List<Class<?>> getCustomUpdateUserInfoRequestTypes(){
        final List<Class<?>> customTypes = new ArrayList<Class<?>>();

        customTypes.add(ChangePasswordRequest.class);

        return customTypes;
    }

    /**
	 * Serializer that writes out json fields ordered by their serialized
	 * names (case-insensitive), followed by the remaining fields.
	 */
	public static class CustomFieldOrderSerializer implements JsonSerializer<BaseRequestComponent> {

		/**
		 * src is the runtime object. Only fields declared on its own class are seen, so fields
		 * inherited from a superclass are never written.
		 */
		@Override
		public JsonElement serialize(final BaseRequestComponent src, final Type typeOfSrc,
				final JsonSerializationContext context) {
			
			// getDeclaredFields has no guaranteed order, so names are sorted here, ignoring case.
			// For example, "tenderData", "amount" and "CardData" come out as amount, CardData,
			// tenderData. Two names that differ only in case share one key, and the field read
			// later replaces the earlier one.
			final Map<String, Field> fieldMap = new TreeMap<String,Field>(String.CASE_INSENSITIVE_ORDER);
			final List<Field> unmappedFields = new ArrayList<Field>();

			for(final Field field : src.getClass().getDeclaredFields()){

				// make it accessible
				field.setAccessible(true);
				
				// get the serialized name
				final SerializedName serializedName = field.getAnnotation(SerializedName.class);

				// if Name not specified, add to a pile on the side
				if(serializedName == null || serializedName.value().isEmpty()){
					// Fields with no annotation at all are gathered here but never written.
					unmappedFields.add(field);
				}
				else {
					// The key is the JSON name, not the Java field name, so the sort follows the
					// wire format.
					fieldMap.put(serializedName.value(), field);					
				}
			}
			
			// build the json object to be returned
			final JsonObject jsonObject = new JsonObject();

			// go over the sorted TreeMap instead of the fields so that we get back the serialized names
			for(final Map.Entry<String, Field> entry : fieldMap.entrySet()){
				
				// get the serialized name
				final String serializedName = entry.getKey(); 
				
				try {
					// get the value using the field
					final Object value = entry.getValue().get(src);
					
					if(value instanceof String && value == null){					
					}
					else if(value instanceof String){
						// Strings are added as primitives directly and do not pass through the
						// context.
						jsonObject.addProperty(serializedName, (String)value);
					}
					else if(value == null){
						// JsonObject stores this as JsonNull, which keeps the key in the object.
						jsonObject.add(serializedName, null);
					}
					else {
						// serialize nested values using their runtime type
						jsonObject.add(serializedName,
								context.serialize(value, value.getClass()));
					}
				} catch (final IllegalAccessException e) {
					// A field that cannot be read is logged and left out. The rest of the object
					// is still written.
					iM3Logger.e(e);
				} catch (final IllegalArgumentException e) {
					iM3Logger.e(e);
				}
			}
			
			// now add the remaining unmapped fields to the object
			// in random order
			for(final Field field : unmappedFields){
				
				// get the serialized name
				final SerializedName serializedName = field.getAnnotation(SerializedName.class);

				// Only fields whose annotation has an empty name reach this point. They are
				// appended after all the sorted keys.
				if(serializedName != null){
					try {
						final String value = (String) field.get(src);
						jsonObject.addProperty(serializedName.value(), value);
					} catch (final IllegalAccessException e) {
						iM3Logger.e(e);
					} catch (final IllegalArgumentException e) {
						iM3Logger.e(e);
					}
				}
			}
			
			// The result holds only annotated fields. Key order is the case-insensitive sort
			// followed by the leftovers.
			return jsonObject;
		}	
	}
	
	/**
	 * 
	 * Enum describing the list of supported Request Types.
	 *
	 */
	public static enum RequestType {
		/**
		 * Each constant selects one type list in getCustomTypesForSerialization.
		 */
		TRANSACTION_AUTHORIZATION, TRANSACTION_CAPTURE, TRANSACTION_CANCEL,
		TRANSACTIONS_FAMILY_QUERY, TRANSACTION_DETAILS_QUERY, RETURN_UNLINKED, UPDATE_USER_CREDENTIALS
	}
}
