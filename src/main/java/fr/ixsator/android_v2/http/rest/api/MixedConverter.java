package fr.ixsator.android_v2.http.rest.api;

import org.simpleframework.xml.Root;

import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Converter for services that answer in XML or in JSON. A body is read with the XML converter
 * when its MIME type says XML or when the expected class is a SimpleXML @Root, otherwise with the
 * JSON one. Objects are sent as XML when their class is a SimpleXML @Root, otherwise as JSON.
 */
public class MixedConverter implements Converter
{
	private final Converter jsonConverter;
	private final Converter xmlConverter;

	public MixedConverter(Converter jsonConverter, Converter xmlConverter)
	{
		this.jsonConverter = jsonConverter;
		this.xmlConverter = xmlConverter;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException
	{
		String mimeType = body.mimeType();
		boolean xml = (mimeType != null && mimeType.contains("xml"))
				|| (type instanceof Class && ((Class<?>) type).isAnnotationPresent(Root.class));
		return xml ? xmlConverter.fromBody(body, type) : jsonConverter.fromBody(body, type);
	}

	@Override
	public TypedOutput toBody(Object object)
	{
		return object.getClass().isAnnotationPresent(Root.class)
				? xmlConverter.toBody(object) : jsonConverter.toBody(object);
	}
}
