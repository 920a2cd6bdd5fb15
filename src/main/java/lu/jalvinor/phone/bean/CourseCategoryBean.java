package lu.jalvinor.phone.bean;

/**
 * 课程分类（/course/course_category 的 resultList 一项）。调用方只把它当作列表的元素类型，不读任何字段。
 */
public class CourseCategoryBean {
}
