-- The fields database that dao/FieldsDB reads (src/main/assets/fields_db.db, table
-- ZqbSportAddress): the columns its queries name, a few fields in four provinces. provid is the
-- two-digit province code (GB/T 2260), the province id of the area picker; namePy and addrPy
-- hold the pinyin, nameFstPy and addrFstPy its initials.
-- Made with: sqlite3 src/main/assets/fields_db.db < scripts/fields_db.sql
CREATE TABLE ZqbSportAddress (
  id INTEGER PRIMARY KEY,
  name TEXT, namePy TEXT, nameFstPy TEXT,
  addr TEXT, addrPy TEXT, addrFstPy TEXT,
  tel TEXT,
  provid INTEGER, province TEXT,
  cityid INTEGER, city TEXT,
  area TEXT,
  longitude REAL, latitude REAL
);
INSERT INTO ZqbSportAddress VALUES
(1001, '朝阳体育中心足球场', 'chaoyangtiyuzhongxinzuqiuchang', 'cytyzxzqc',
  '北京市朝阳区姚家园路', 'beijingshichaoyangquyaojiayuanlu', 'bjscyqyjyl',
  '010-65550101', 11, '北京市', 1, '北京市', '朝阳区', 116.5180, 39.9375),
(1002, '五棵松体育中心足球场', 'wukesongtiyuzhongxinzuqiuchang', 'wkstyzxzqc',
  '北京市海淀区复兴路', 'beijingshihaidianqufuxinglu', 'bjshdqfxl',
  '010-65550201;010-65550202', 11, '北京市', 1, '北京市', '海淀区', 116.2790, 39.9070),
(1003, '东单体育中心', 'dongdantiyuzhongxin', 'ddtyzx',
  '北京市东城区东单北大街', 'beijingshidongchengqudongdanbeidajie', 'bjsdcqddbdj',
  '', 11, '北京市', 1, '北京市', '东城区', 116.4180, 39.9070),
(3101, '源深体育中心足球场', 'yuanshentiyuzhongxinzuqiuchang', 'ystyzxzqc',
  '上海市浦东新区源深路', 'shanghaishipudongxinquyuanshenlu', 'shspdxqysl',
  '021-65550301', 31, '上海市', 1, '上海市', '浦东新区', 121.5290, 31.2320),
(3102, '徐家汇体育公园足球场', 'xujiahuitiyugongyuanzuqiuchang', 'xjhtygyzqc',
  '上海市徐汇区漕溪北路', 'shanghaishixuhuiqucaoxibeilu', 'shsxhqcxbl',
  '021-65550401', 31, '上海市', 1, '上海市', '徐汇区', 121.4370, 31.1830),
(4401, '天河体育中心足球场', 'tianhetiyuzhongxinzuqiuchang', 'thtyzxzqc',
  '广东省广州市天河区天河路', 'guangdongshengguangzhoushitianhequtianhelu', 'gdsgzsthqthl',
  '020-65550501', 44, '广东省', 1, '广州市', '天河区', 113.3250, 23.1370),
(4402, '福田体育公园足球场', 'futiantiyugongyuanzuqiuchang', 'fttygyzqc',
  '广东省深圳市福田区福强路', 'guangdongshengshenzhenshifutianqufuqianglu', 'gdsszsftqfql',
  '', 44, '广东省', 3, '深圳市', '福田区', 114.0420, 22.5320),
(3301, '黄龙体育中心足球场', 'huanglongtiyuzhongxinzuqiuchang', 'hltyzxzqc',
  '浙江省杭州市西湖区黄龙路', 'zhejiangshenghangzhoushixihuquhuanglonglu', 'zjshzsxhqhll',
  '0571-65550601', 33, '浙江省', 1, '杭州市', '西湖区', 120.1380, 30.2680);
