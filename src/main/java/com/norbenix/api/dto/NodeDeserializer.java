/*
 * Jackson deserializer that turns a JSON array of node objects into a Node array, choosing each
 * element's concrete class from its type field. deserialize reads the whole array as a tree, then
 * toNode looks the type up in NodeType and hands the element back to the codec as the matching
 * class. Non-array input and unrecognized type names raise JsonMappingException.
 */
package com.norbenix.api.dto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.ObjectCodec;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;

public class NodeDeserializer extends JsonDeserializer<Node[]>{

    @Override
    public Node[] deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        ObjectCodec codec = jp.getCodec();
        // Reading a tree first lets each element's type be inspected before its target class is
        // chosen.
        JsonNode node = codec.readTree(jp);

        if(node.isArray()){

            List<Node> result = new ArrayList<>();

            // Result order follows the JSON array order.
            for (final JsonNode arrayItem: node) {
                result.add(toNode(arrayItem, codec));
            }

            // An empty JSON array yields an empty Node array.
            return result.toArray(new Node[0]);

        }

        throw new JsonMappingException("Element is not an array", jp.getCurrentLocation());
    }

    private Node toNode(JsonNode node, ObjectCodec codec) throws IOException{
        // The text must equal a NodeType constant name exactly, case included, since valueOf is
        // case-sensitive.
        final String type = node.get("type").asText();

        final NodeType nodeType;

        try{
            nodeType = NodeType.valueOf(type);
        }catch (final IllegalArgumentException exp){
            // An unknown name such as lower-case frame is rethrown as a mapping error naming the
            // node and the type text as the path.
            throw JsonMappingException.wrapWithPath(exp, node, type);
        }

        switch (nodeType){

            case DOCUMENT:
                // Decoding a Document runs this deserializer again on its children array, so
                // nested trees are typed at every level.
                return codec.treeToValue(node, Document.class);

            case CANVAS:
                return codec.treeToValue(node, Canvas.class);

            case GROUP:
            case FRAME:
            case COMPONENT:
            case COMPONENT_SET:
                // All four of these types, COMPONENT included, decode as Frame.
                return codec.treeToValue(node, Frame.class);

            case VECTOR:
            case STAR:
            case LINE:
            case ELLIPSE:
            case REGULAR_POLYGON:
                // Star, line, ellipse and polygon nodes share Vector's bounding box field.
                return codec.treeToValue(node, Vector.class);

            // Both spellings of the boolean type map to the same class.
            case BOOLEAN:
            case BOOLEAN_OPERATION:
                return codec.treeToValue(node, BooleanOperation.class);

            case TEXT:
                return codec.treeToValue(node, Text.class);

            case RECTANGLE:
                return codec.treeToValue(node, Rectangle.class);

            case SLICE:
                return codec.treeToValue(node, Slice.class);

            case INSTANCE:
                return codec.treeToValue(node, Instance.class);
            // These types get only the base Node fields.
            case CONNECTOR:
            case SHAPE_WITH_TEXT:
            case STICKY:
                return codec.treeToValue(node, Node.class);

            // Every current NodeType constant has a case above, so this is reached only by a
            // constant added to NodeType without a matching case.
            default:
                throw JsonMappingException.wrapWithPath(new IOException("Invalid value for the \"type\" property: " + nodeType), node, type);
        }
    }

}
