/*
 * Console driver that exercises GsonUtils and MapUtils with Student and Clazz sample objects and
 * BaseResult wrappers. main runs testResult, which serializes BaseResult instances and parses them
 * back through a TypeToken so that Gson keeps the generic parameter. The other methods round-trip
 * a single Student and a list of Students, parse JSON text into maps, and print what MapUtils
 * returns for missing, blank and malformed values.
 */
package com.android.utils;

import com.google.gson.reflect.TypeToken;
import com.renvanix.base.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestStr {

    public static void main(String[] args) {

        testResult();
    }

    private static void testResult() {
        BaseResult<Student> r = new BaseResult<>();
        Student student = new Student();
        student.setId(1);
        student.setName("学生1");
        Clazz clazz = new Clazz();
        clazz.setId(1);
        clazz.setName("班级1");
        student.setClazz(clazz);

        System.out.println(r);

        String json = GsonUtils.toJson(r);
        System.out.println(json);

        // The anonymous TypeToken subclass records BaseResult<Student>, so Gson can restore the
        // generic type that a plain Class argument would erase.
        BaseResult<Student> resultStudent = GsonUtils.getGson().fromJson(json, new TypeToken<BaseResult<Student>>() {}.getType());


        List<Student> students = new ArrayList<>();
        BaseResult<List<Student>> rb = new BaseResult<>();
        students.add(student);
        json = GsonUtils.toJson(rb);
        System.out.println(json);

        BaseResult<List<Student>> resultStudents = GsonUtils.getGson().fromJson(json, new TypeToken<BaseResult<List<Student>>>() {}.getType());

    }

    private static void str() {
        // Starts with a null map, so getString returns its default "" without any lookup.
        Map<String, Object> map = null;
        System.out.println("-----------");
        System.out.println(MapUtils.getString(map, "a"));

        System.out.println("-----------");
        map = new HashMap<>();
        System.out.println(MapUtils.getString(map, "a"));

        System.out.println("-----------");
        // A tab-only value is passed to StringUtils.isEmpty, which decides whether "" or the tab
        // is printed.
        map.put("a", "\t");
        System.out.println(MapUtils.getString(map, "a"));

        System.out.println("-----------");
        map.put("a", "aaa");
        System.out.println(MapUtils.getString(map, "a"));

        System.out.println("-----------++++++++++++");
        map.put("b", "bbb");
        // Non-boolean text shows what StringUtils.toBoolean makes of it, ahead of the "true" case.
        System.out.println(MapUtils.toBoolean(map, "b"));
        map.put("b", "true");
        System.out.println(MapUtils.toBoolean(map, "b"));

        System.out.println("-----------++++++++++++");
        map.put("c", "cc");
        System.out.println(MapUtils.toDouble(map, "c"));
        map.put("c", "3");
        System.out.println(MapUtils.toDouble(map, "c"));
        map.put("c", "3.3");
        System.out.println(MapUtils.toDouble(map, "c"));

        System.out.println("-----------++++++++++++");
        map.put("d", "dd");
        System.out.println(MapUtils.toLong(map, "d"));
        map.put("d", "4");
        System.out.println(MapUtils.toLong(map, "d"));
        // A decimal string shows how StringUtils.toLong handles a fractional part.
        map.put("d", "4.4");
        System.out.println(MapUtils.toLong(map, "d"));

    }

    private static void gsonList() {
        String json = "[{\"id\":8,\"name\":\"学生8\",\"clazz\":{\"id\":8,\"name\":\"班级8\"}},{\"id\":9,\"name\":\"学生9\",\"clazz\":{\"id\":9,\"name\":\"班级9\"}}]";
        // With no Student type given, each array element becomes a Map, so names are read back
        // through MapUtils.
        List<Map<String, Object>> convStudents = GsonUtils.getGson().fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        for (Map<String, Object> student : convStudents) {
            System.out.println(MapUtils.getString(student, "name"));
        }
    }

    private static void gsonMap() {
        String json = "{\"id\":1,\"name\":\"学生1\",\"clazz\":{\"id\":1,\"name\":\"班级1\"}}";
        Map<String, Object> convStudent = GsonUtils.fromJsonMap(json);
        System.out.println(MapUtils.getString(convStudent, "name"));
    }

    private static void testJsonObj() {
        int i = 1;
        Student student = new Student();
        student.setId(i);
        student.setName("学生" + i);
        Clazz clazz = new Clazz();
        clazz.setId(i);
        clazz.setName("班级" + i);
        student.setClazz(clazz);

        String json = GsonUtils.toJson(student);
        System.out.println(json);

        // A Class argument is enough here because Student is not generic; the nested clazz object
        // is rebuilt and read back.
        Student convStudent = GsonUtils.fromJson(json, Student.class);
        System.out.println(convStudent.getClazz().getName());
    }

    private static void list() {
        List<Student> students = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Student student = new Student();
            student.setId(i);
            student.setName("学生" + i);
            Clazz clazz = new Clazz();
            clazz.setId(i);
            clazz.setName("班级" + i);
            student.setClazz(clazz);
            students.add(student);
        }

        String json = GsonUtils.toJson(students);
        System.out.println(json);


        // A TypeToken is needed because List<Student> has no class literal, and passing List.class
        // would produce maps instead of Students.
        List<Student> convStudents = GsonUtils.getGson().fromJson(json, new TypeToken<List<Student>>() {}.getType());

        for (Student student : convStudents) {

            System.out.println(student.getClazz().getName());
        }
    }
}
